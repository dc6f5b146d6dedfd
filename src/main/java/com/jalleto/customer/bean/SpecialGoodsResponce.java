/*
 * Models a topic goods list. Header fields hold the title, images and sharing text, a specialId, a
 * totals count, a remind flag, and start, end and current times as longs. data keeps the goods
 * items as raw fastjson JSONObject values rather than typed beans. Per the class comment, each
 * item is read by ParseJsonData.parseDataGoodsItem, so the raw form lets that parser choose the
 * fields for each item.
 */
package com.jalleto.customer.bean;

import java.util.List;
import com.alibaba.fastjson.JSONObject;

/** 专题商品列表 (Goods&goodsList); data 每项见 ParseJsonData.parseDataGoodsItem. */
public class SpecialGoodsResponce extends BaseResponce {

	private String title;
	private String topImg;
	private String imgUrl;
	private String shareTitle;
	private String shareContent;
	private String specialId;
	private int totals;
	private int remind;
	private long startTime;
	private long endTime;
	/**
	 * currentTime comes in the same response as startTime and endTime, so the three can be
	 * compared with one another without bringing in the device clock.
	 */
	private long currentTime;
	private List<JSONObject> data;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTopImg() {
		return topImg;
	}

	public void setTopImg(String topImg) {
		this.topImg = topImg;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getSpecialId() {
		return specialId;
	}

	public void setSpecialId(String specialId) {
		this.specialId = specialId;
	}

	public int getTotals() {
		return totals;
	}

	public void setTotals(int totals) {
		this.totals = totals;
	}

	public int getRemind() {
		return remind;
	}

	public void setRemind(int remind) {
		this.remind = remind;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

	public List<JSONObject> getData() {
		return data;
	}

	public void setData(List<JSONObject> data) {
		this.data = data;
	}
}
