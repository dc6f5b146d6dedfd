/*
 * Reply about unpaid orders; the only payload is the pay time in CountData.
 */
package com.jalleto.customer.bean;

/** 未支付订单 (Order&countByNopay); payTime 剩余秒数. */
public class CountByNopayResponce extends BaseResponce {

	public static class CountData {

		/**
		 * A boxed Integer, so an absent value is null rather than 0, and unboxing it then throws.
		 */
		private Integer payTime;

		public Integer getPayTime() {
			return payTime;
		}

		public void setPayTime(Integer payTime) {
			this.payTime = payTime;
		}
	}

	private CountData data;

	public CountData getData() {
		return data;
	}

	public void setData(CountData data) {
		this.data = data;
	}
}
