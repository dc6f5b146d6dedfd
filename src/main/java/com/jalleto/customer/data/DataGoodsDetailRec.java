/*
 * One recommended special on the detail page, filled by ParseJsonData from dgdRec.
 */
package com.jalleto.customer.data;

/**
 * 详情页推荐的专题.
 */
public class DataGoodsDetailRec {
	public String imgurl;
	public int specialId;
}
