/*
 * Category page reply: three header blocks (hot, crazyBuy, brand), paging fields, and the topic
 * list left as a raw fastjson JSONArray for later parsing.
 */
package com.jalleto.customer.bean;

import com.alibaba.fastjson.JSONArray;

/** 分类页 (Goods&specialListByCate): 顶部模块和专题 (data, 见 ParseJsonData). */
public class ClassifyByCateResponce extends BaseResponce {

	/**
	 * HotData and CrazyBuyData have the same fields but are separate types, so one can't be passed
	 * for the other.
	 */
	public static class HotData {

		public String linkId;
		public int type;
		public String imgUrl;
		public int iconW;
		public int iconH;
	}

	public static class CrazyBuyData {

		public String linkId;
		public int type;
		public String imgUrl;
		public int iconW;
		public int iconH;
	}

	public static class BrandData {

		public String brandUrl;
	}

	private HotData hot;
	private CrazyBuyData crazyBuy;
	private BrandData brand;
	private int totals;
	/**
	 * nextPage is a string, while totals is an int.
	 */
	private String nextPage;
	/**
	 * Kept as raw JSON; nothing here turns the items into typed objects.
	 */
	private JSONArray data;

	public HotData getHot() {
		return hot;
	}

	public void setHot(HotData hot) {
		this.hot = hot;
	}

	public CrazyBuyData getCrazyBuy() {
		return crazyBuy;
	}

	public void setCrazyBuy(CrazyBuyData crazyBuy) {
		this.crazyBuy = crazyBuy;
	}

	public BrandData getBrand() {
		return brand;
	}

	public void setBrand(BrandData brand) {
		this.brand = brand;
	}

	public int getTotals() {
		return totals;
	}

	public void setTotals(int totals) {
		this.totals = totals;
	}

	public String getNextPage() {
		return nextPage;
	}

	public void setNextPage(String nextPage) {
		this.nextPage = nextPage;
	}

	public JSONArray getData() {
		return data;
	}

	public void setData(JSONArray data) {
		this.data = data;
	}
}
