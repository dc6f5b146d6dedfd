package com.jalleto.customer.bean;

/** 取消或删除订单; data 是提示文字. */
public class CancelDelOrderResponce extends BaseResponce {

	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
