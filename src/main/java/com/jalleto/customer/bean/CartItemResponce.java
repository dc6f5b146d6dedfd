/*
 * Holds the cart reply: the goods with their options, the promotions that apply, counts of unpaid
 * orders with their pay time, and share channel strings. The lists are used as parsed, and any of
 * them stays null if the reply leaves it out.
 */
package com.jalleto.customer.bean;

import java.util.List;

/** 购物车 (Cart&cartItem): 商品及规格, 特惠, 未支付订单, 代付分享渠道. */
public class CartItemResponce extends BaseResponce {

	private List<GoodsData> goods;
	private List<DataPromotion> activitys;
	/**
	 * nopayGoodsNum and nopayCount are primitive ints, so a missing value reads as 0, not null.
	 */
	private int nopayGoodsNum;
	private int nopayCount;
	private String payTime;
	private String[] shareData;

	public List<GoodsData> getGoods() {
		return goods;
	}

	public void setGoods(List<GoodsData> goods) {
		this.goods = goods;
	}

	public List<DataPromotion> getActivitys() {
		return activitys;
	}

	public void setActivitys(List<DataPromotion> activitys) {
		this.activitys = activitys;
	}

	public int getNopayGoodsNum() {
		return nopayGoodsNum;
	}

	public void setNopayGoodsNum(int nopayGoodsNum) {
		this.nopayGoodsNum = nopayGoodsNum;
	}

	public int getNopayCount() {
		return nopayCount;
	}

	public void setNopayCount(int nopayCount) {
		this.nopayCount = nopayCount;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String[] getShareData() {
		return shareData;
	}

	public void setShareData(String[] shareData) {
		this.shareData = shareData;
	}
}
