/*
 * One cart item: name, buy limits, size and color choices and spec attributes as public fields,
 * with the id and activity id behind accessors.
 */
package com.jalleto.customer.bean;

import com.jalleto.customer.data.DataGoodsNorms;

/** 购物车商品 (Cart&cartItem 的 goods); 规格键同 Goods&info 的 norms. */
public class GoodsData {

	public String goods_name;
	/**
	 * buyup_num and buydown_num are ints and read 0 when absent.
	 */
	public int buyup_num;
	public int buydown_num;
	public String[] sizes;
	public String[] colors;
	public DataGoodsNorms.NormAttr[] attrs;

	private String goodsId;
	private String activityId;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
}
