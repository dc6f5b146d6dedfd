/*
 * Models the detail of one return request. Top-level fields hold the request text, submit time,
 * payment name, best time, invoice flag and title, remark, and delivery data. Nested types carry
 * the single returned goods line, refund price lines, stage statuses and a log of steps. Lists
 * stay null until their setters are called; nothing here fills defaults.
 */
package com.jalleto.customer.bean;

import java.util.List;

/** 退货详情 (Safe&returnGoodsDetail). */
public class ReturnGoodsDetailResponce extends BaseResponce {

	/**
	 * One log entry of text and time, both strings, so the reader decides how to show or parse the
	 * time.
	 */
	public static class stepData {

		private String text;
		private String times;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getTimes() {
			return times;
		}

		public void setTimes(String times) {
			this.times = times;
		}
	}

	/** activate 1 = 已到达 */
	public static class statusData {

		private String statusName;
		/**
		 * An unset activate stays 0, which is not the reached value 1 given in the class comment.
		 */
		private int activate;

		public String getStatusName() {
			return statusName;
		}

		public void setStatusName(String statusName) {
			this.statusName = statusName;
		}

		public int getActivate() {
			return activate;
		}

		public void setActivate(int activate) {
			this.activate = activate;
		}
	}

	/**
	 * The returned goods line. goodsId is a String here while ReleaseSingleResponce keeps it as an
	 * int, and price and num must be parsed before any arithmetic.
	 */
	public static class returnGoodsData {

		private String goodsId;
		private String goodsName;
		private String imgUrl;
		private int isSale;
		private String price;
		private String num;
		private String skuSize;
		private String color;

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

		public int getIsSale() {
			return isSale;
		}

		public void setIsSale(int isSale) {
			this.isSale = isSale;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

		public String getSkuSize() {
			return skuSize;
		}

		public void setSkuSize(String skuSize) {
			this.skuSize = skuSize;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}
	}

	/**
	 * One named refund amount held as two strings; returnPrice can hold any number of them.
	 */
	public static class PriceData {

		private String name;
		private String price;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}
	}

	private String info;
	private String submitTime;
	private String payName;
	private String bestTime;
	/**
	 * isInvoice is an int flag beside invoiceTitle; nothing here ties the two together, so a title
	 * may be present while the flag is 0.
	 */
	private int isInvoice;
	private String invoiceTitle;
	private String remark;
	/**
	 * A single object, not a list, so this model carries one goods line per return.
	 */
	private returnGoodsData goods;
	private List<PriceData> returnPrice;
	private List<statusData> status;
	private List<stepData> step;
	/**
	 * showDelivery is an int flag kept apart from the delivery name, number and time, which are
	 * set independently of it.
	 */
	private int showDelivery;
	private String deliveryName;
	private String deliveryInnerNo;
	/**
	 * deliveryTime is a long while submitTime is a String, so the two times need different
	 * formatting.
	 */
	private long deliveryTime;

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	public String getPayName() {
		return payName;
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}

	public String getBestTime() {
		return bestTime;
	}

	public void setBestTime(String bestTime) {
		this.bestTime = bestTime;
	}

	public int getIsInvoice() {
		return isInvoice;
	}

	public void setIsInvoice(int isInvoice) {
		this.isInvoice = isInvoice;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public returnGoodsData getGoods() {
		return goods;
	}

	public void setGoods(returnGoodsData goods) {
		this.goods = goods;
	}

	public List<PriceData> getReturnPrice() {
		return returnPrice;
	}

	public void setReturnPrice(List<PriceData> returnPrice) {
		this.returnPrice = returnPrice;
	}

	public List<statusData> getStatus() {
		return status;
	}

	public void setStatus(List<statusData> status) {
		this.status = status;
	}

	public List<stepData> getStep() {
		return step;
	}

	public void setStep(List<stepData> step) {
		this.step = step;
	}

	public int getShowDelivery() {
		return showDelivery;
	}

	public void setShowDelivery(int showDelivery) {
		this.showDelivery = showDelivery;
	}

	public String getDeliveryName() {
		return deliveryName;
	}

	public void setDeliveryName(String deliveryName) {
		this.deliveryName = deliveryName;
	}

	public String getDeliveryInnerNo() {
		return deliveryInnerNo;
	}

	public void setDeliveryInnerNo(String deliveryInnerNo) {
		this.deliveryInnerNo = deliveryInnerNo;
	}

	public long getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(long deliveryTime) {
		this.deliveryTime = deliveryTime;
	}
}
