/*
 * One entry of an order list as parsed from the server, with nested types for delivery info, each
 * goods line, the state label and album images. Most values, amounts, quantities and the state
 * among them, are strings exactly as sent. timeEnd is the one field the client sets itself. The
 * nested lists and objects stay null when the reply leaves them out, so readers must check before
 * iterating.
 */
package com.jalleto.customer.bean;

import java.util.List;

/** 订单列表项; orderState 为数字串, timeEnd 为客户端状态. */
public class OrderListData {

	public static class OrderListDelivery {

		private String deliveryName;
		private String text;

		public String getDeliveryName() {
			return deliveryName;
		}

		public void setDeliveryName(String deliveryName) {
			this.deliveryName = deliveryName;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	/**
	 * One goods line of the order, named by goodsId plus specId, with its own price, quantity,
	 * size, color, return status and isBask flag.
	 */
	public static class GoodsDetail {

		private String goodsId;
		private String specId;
		private String goodsName;
		private String imgUrl;
		/**
		 * price and num are strings; parse them before doing any arithmetic, and handle a value
		 * that is not a number.
		 */
		private String price;
		private String num;
		private String skuSize;
		private String color;
		/**
		 * Kept as the raw string from the server; no values are checked here.
		 */
		private String returnStatus;
		/**
		 * A boolean, so an absent value reads as false.
		 */
		private boolean isBask;

		public String getGoodsId() {
			return goodsId;
		}

		public void setGoodsId(String goodsId) {
			this.goodsId = goodsId;
		}

		public String getSpecId() {
			return specId;
		}

		public void setSpecId(String specId) {
			this.specId = specId;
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

		public String getReturnStatus() {
			return returnStatus;
		}

		public void setReturnStatus(String returnStatus) {
			this.returnStatus = returnStatus;
		}

		public boolean getIsBask() {
			return isBask;
		}

		public void setIsBask(boolean isBask) {
			this.isBask = isBask;
		}
	}

	/**
	 * Label text with the color to show it in, both strings; the color format is whatever the
	 * server sends.
	 */
	public static class OrderStateText {

		private String text;
		private String color;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}
	}

	/**
	 * img120url and img640url hold two URLs for each album picture.
	 */
	public static class OrderAlbum {

		private String img120url;
		private String img640url;

		public String getImg120url() {
			return img120url;
		}

		public void setImg120url(String img120url) {
			this.img120url = img120url;
		}

		public String getImg640url() {
			return img640url;
		}

		public void setImg640url(String img640url) {
			this.img640url = img640url;
		}
	}

	private String orderId;
	private String orderNo;
	private String orderName;
	/**
	 * The numeric state as a string; stateText carries the label and color to show for it.
	 */
	private String orderState;
	private String orderTime;
	/**
	 * orderAmount and num are strings, like the prices in GoodsDetail.
	 */
	private String orderAmount;
	private String num;
	/**
	 * An order-level goodsId next to the per-line ids in goods.
	 */
	private String goodsId;
	private String paymentId;
	/**
	 * A string flag for proxy payment; proxyPayUrl holds the link that goes with it.
	 */
	private String isProxyPay;
	private String proxyPayUrl;
	private OrderStateText stateText;
	private OrderListDelivery delivery;
	/**
	 * Goods lines of the order; null when the reply leaves them out.
	 */
	private List<GoodsDetail> goods;
	/**
	 * Album images, each with two URLs.
	 */
	private List<OrderAlbum> album;
	/**
	 * Starts false on every new instance; only setTimeEnd changes it.
	 */
	private boolean timeEnd;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public String getIsProxyPay() {
		return isProxyPay;
	}

	public void setIsProxyPay(String isProxyPay) {
		this.isProxyPay = isProxyPay;
	}

	public String getProxyPayUrl() {
		return proxyPayUrl;
	}

	public void setProxyPayUrl(String proxyPayUrl) {
		this.proxyPayUrl = proxyPayUrl;
	}

	public OrderStateText getStateText() {
		return stateText;
	}

	public void setStateText(OrderStateText stateText) {
		this.stateText = stateText;
	}

	public OrderListDelivery getDelivery() {
		return delivery;
	}

	public void setDelivery(OrderListDelivery delivery) {
		this.delivery = delivery;
	}

	public List<GoodsDetail> getGoods() {
		return goods;
	}

	public void setGoods(List<GoodsDetail> goods) {
		this.goods = goods;
	}

	public List<OrderAlbum> getAlbum() {
		return album;
	}

	public void setAlbum(List<OrderAlbum> album) {
		this.album = album;
	}

	public boolean isTimeEnd() {
		return timeEnd;
	}

	public void setTimeEnd(boolean timeEnd) {
		this.timeEnd = timeEnd;
	}
}
