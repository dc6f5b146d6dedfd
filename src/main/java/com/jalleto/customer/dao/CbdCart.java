/*
 * A greenDAO entity for one cart row, made of a Long key plus user, goods, name, image, colour,
 * size, quantity, spec and isSele values, all nullable wrapper types. The fields are
 * package-private and have no setters, so CbdCartDao in the same package writes them directly when
 * reading a cursor and after an insert.
 */
package com.jalleto.customer.dao;

/**
 * 购物车表的一行 (greenDAO entity, table CBD_CART); CbdCartDao fills the fields directly.
 */
public class CbdCart {

	Long id;
	String userId;
	String goodsId;
	String goodsName;
	String imgUrl;
	String color;
	String size;
	Integer num;
	Integer specId;
	Integer isSele;

	public CbdCart() {
	}

	public CbdCart(Long id, String userId, String goodsId, String goodsName, String imgUrl,
			String color, String size, Integer num, Integer specId, Integer isSele) {
		this.id = id;
		this.userId = userId;
		this.goodsId = goodsId;
		this.goodsName = goodsName;
		this.imgUrl = imgUrl;
		this.color = color;
		this.size = size;
		this.num = num;
		this.specId = specId;
		this.isSele = isSele;
	}

	public Long getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getColor() {
		return color;
	}

	public String getSize() {
		return size;
	}

	public Integer getNum() {
		return num;
	}

	public Integer getSpecId() {
		return specId;
	}

	public Integer getIsSele() {
		return isSele;
	}
}
