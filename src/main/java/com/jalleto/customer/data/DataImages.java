/*
 * Image URLs of a goods item; parseDataImages never builds one with an empty array.
 */
package com.jalleto.customer.data;

/**
 * 商品图片列表.
 */
public class DataImages {
	public String[] imgUrl;
}
