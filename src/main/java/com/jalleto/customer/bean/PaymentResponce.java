/*
 * Carries one string flag, so compare proxy as text rather than as a number.
 */
package com.jalleto.customer.bean;

/** 是否支持代付 (Other&payment): proxy "1" = 支持. */
public class PaymentResponce extends BaseResponce {

	private String proxy;

	public String getProxy() {
		return proxy;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}
}
