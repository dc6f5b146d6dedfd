/*
 * Reply listing the user's saved addresses, with the total count as a string next to the list.
 */
package com.jalleto.customer.bean;

import java.util.List;

/** 收货地址列表 (Safe&addrlist); totals "0" = 没有地址. */
public class AddrlistResponce extends BaseResponce {

	/**
	 * Kept as a string, so the empty check compares text.
	 */
	private String totals;
	private List<AddressData> data;

	public String getTotals() {
		return totals;
	}

	public void setTotals(String totals) {
		this.totals = totals;
	}

	public List<AddressData> getData() {
		return data;
	}

	public void setData(List<AddressData> data) {
		this.data = data;
	}
}
