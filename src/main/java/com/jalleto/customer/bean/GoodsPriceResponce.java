/*
 * Cart price reply: the sale flag, goods price, quantity, total price and a list of promotions, on
 * top of the common result fields.
 */
package com.jalleto.customer.bean;

import java.util.List;

/** 购物车计价 (Cart&goodsPrice); isSale 1 = 可以下单. */
public class GoodsPriceResponce extends BaseResponce {

	/**
	 * An int flag that reads 0 when absent, which counts as not for sale.
	 */
	private int isSale;
	/**
	 * Prices are held as float here, unlike the string amounts in the order beans.
	 */
	private float goodsPrice;
	private int num;
	private float totalPrice;
	private List<DataPromotion> activitys;

	public int getIsSale() {
		return isSale;
	}

	public void setIsSale(int isSale) {
		this.isSale = isSale;
	}

	public float getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(float goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}

	public List<DataPromotion> getActivitys() {
		return activitys;
	}

	public void setActivitys(List<DataPromotion> activitys) {
		this.activitys = activitys;
	}
}
