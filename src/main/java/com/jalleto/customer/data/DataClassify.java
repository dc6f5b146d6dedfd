/*
 * A category node whose childs array holds further DataClassify nodes, so categories nest.
 */
package com.jalleto.customer.data;

/**
 * 商品分类, childs 为子分类.
 */
public class DataClassify {
	public String catId;
	public String catName;
	public String catIcon;
	public String catPressIcon;
	public String catPressName;
	public String fontColor;
	public DataClassify[] childs;
}
