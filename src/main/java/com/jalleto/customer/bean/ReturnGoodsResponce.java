/*
 * Models one page of the return list. orders holds ordersData entries, each with a return number,
 * a total price string and one ordersGoods line. nextPage carries the paging value as a string.
 */
package com.jalleto.customer.bean;

import java.util.List;

/** 退货列表 (Safe&returnGoodsList). */
public class ReturnGoodsResponce extends BaseResponce {

	/**
	 * Each return entry holds a single ordersGoods, not a list of goods.
	 */
	public static class ordersData {

		private String returnNo;
		private String totalPrice;
		private ordersGoods goods;

		public String getReturnNo() {
			return returnNo;
		}

		public void setReturnNo(String returnNo) {
			this.returnNo = returnNo;
		}

		public String getTotalPrice() {
			return totalPrice;
		}

		public void setTotalPrice(String totalPrice) {
			this.totalPrice = totalPrice;
		}

		public ordersGoods getGoods() {
			return goods;
		}

		public void setGoods(ordersGoods goods) {
			this.goods = goods;
		}
	}

	/**
	 * Mirrors returnGoodsData from the detail response without goodsId and isSale, and likewise
	 * keeps price and num as strings.
	 */
	public static class ordersGoods {

		private String goodsName;
		private String imgUrl;
		private String price;
		private String num;
		private String skuSize;
		private String color;

		public String getGoodsName() {
			return goodsName;
		}

		public void setGoodsName(String goodsName) {
			this.goodsName = goodsName;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

		public String getSkuSize() {
			return skuSize;
		}

		public void setSkuSize(String skuSize) {
			this.skuSize = skuSize;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}
	}

	private List<ordersData> orders;
	/**
	 * nextPage is a String, so compare or parse it as text; this class does not decide how the end
	 * of the list is marked.
	 */
	private String nextPage;

	public List<ordersData> getOrders() {
		return orders;
	}

	public void setOrders(List<ordersData> orders) {
		this.orders = orders;
	}

	public String getNextPage() {
		return nextPage;
	}

	public void setNextPage(String nextPage) {
		this.nextPage = nextPage;
	}
}
