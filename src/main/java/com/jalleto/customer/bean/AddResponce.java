/*
 * Holds the parsed reply to placing an order: the common result fields plus one AddData with the
 * order number, name, amount, pay time and a proxy-pay URL.
 */
package com.jalleto.customer.bean;

/** 下单 (Order&add). */
public class AddResponce extends BaseResponce {

	/** orderAmount 金额, payTime 剩余支付秒数 */
	public static class AddData {

		private String orderNo;
		private String orderName;
		private String orderAmount;
		/**
		 * Held as a string even though it counts seconds; parse it before counting down.
		 */
		private String payTime;
		private String proxyPayUrl;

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

		public String getOrderAmount() {
			return orderAmount;
		}

		public void setOrderAmount(String orderAmount) {
			this.orderAmount = orderAmount;
		}

		public String getPayTime() {
			return payTime;
		}

		public void setPayTime(String payTime) {
			this.payTime = payTime;
		}

		public String getProxyPayUrl() {
			return proxyPayUrl;
		}

		public void setProxyPayUrl(String proxyPayUrl) {
			this.proxyPayUrl = proxyPayUrl;
		}
	}

	/**
	 * Stays null if the reply has no data object.
	 */
	private AddData data;

	public AddData getData() {
		return data;
	}

	public void setData(AddData data) {
		this.data = data;
	}
}
