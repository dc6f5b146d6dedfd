/*
 * Holds one name/value pair of a goods detail, filled by ParseJsonData from dgdAtt.
 */
package com.jalleto.customer.data;

/**
 * 商品参数: 名称和值.
 */
public class DataGoodsDetailAttr {
	public String attributeName;
	public String attributeValue;
}
