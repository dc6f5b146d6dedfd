/*
 * Wraps the list of payment methods, each a PayData pairing a numeric id with a display name.
 */
package com.jalleto.customer.bean;

import java.util.List;

/** 支付方式 (Other&payment). */
public class PayTypeResponce extends BaseResponce {

	/**
	 * One payment method; if setPayId is never called, payId stays at the int default of 0.
	 */
	public static class PayData {

		private int payId;
		private String payName;

		public int getPayId() {
			return payId;
		}

		public void setPayId(int payId) {
			this.payId = payId;
		}

		public String getPayName() {
			return payName;
		}

		public void setPayName(String payName) {
			this.payName = payName;
		}
	}

	private List<PayData> data;

	public List<PayData> getData() {
		return data;
	}

	public void setData(List<PayData> data) {
		this.data = data;
	}
}
