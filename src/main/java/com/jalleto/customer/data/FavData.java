/*
 * One row of the favorites list. It holds the goods and user ids, name, thumbnail, price, status
 * text and chosen color and size, all as strings set through setters. It also holds the goods
 * object used to open the detail page. Nothing here parses or checks the values, so a missing
 * field simply stays null.
 */
package com.jalleto.customer.data;

/**
 * 喜欢 (收藏) 列表的一项.
 */
public class FavData {

	private String collect_id;
	private String goods_id;
	private String user_id;
	private String good_name;
	private String good_thumb;
	/**
	 * Held as text, so no numeric formatting or parsing happens in this class.
	 */
	private String price;
	private String status_text;
	private String attr_color;
	private String attr_skuSize;
	/** 商品, 打开详情用 */
	public DataGoods dsg;

	public void setCollect_id(String collect_id) {
		this.collect_id = collect_id;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getGood_name() {
		return good_name;
	}

	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}

	public String getGood_thumb() {
		return good_thumb;
	}

	public void setGood_thumb(String good_thumb) {
		this.good_thumb = good_thumb;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStatus_text() {
		return status_text;
	}

	public void setStatus_text(String status_text) {
		this.status_text = status_text;
	}

	public String getAttr_color() {
		return attr_color;
	}

	public void setAttr_color(String attr_color) {
		this.attr_color = attr_color;
	}

	public String getAttr_skuSize() {
		return attr_skuSize;
	}

	public void setAttr_skuSize(String attr_skuSize) {
		this.attr_skuSize = attr_skuSize;
	}
}
