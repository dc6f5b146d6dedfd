/*
 * One viewed goods item with its id, name, image URL and price. Every field, price included, is a
 * string set and read through plain accessors, with no conversion or checks.
 */
package com.jalleto.customer.data;

/**
 * 浏览记录的一项.
 */
public class HistoryInfo {

	private String goodsId;
	private String goodsName;
	private String imgUrl;
	private String crazyPrice;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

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

	public String getCrazyPrice() {
		return crazyPrice;
	}

	public void setCrazyPrice(String crazyPrice) {
		this.crazyPrice = crazyPrice;
	}
}
