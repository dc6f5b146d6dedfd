/*
 * Unpaid-orders reply: a list of OrderListData plus share strings, which are a List here while
 * CartItemResponce uses a String array.
 */
package com.jalleto.customer.bean;

import java.util.List;

/** 未支付订单列表 (Order&nopayList). */
public class NopayListResponce extends BaseResponce {

	private List<OrderListData> data;
	private List<String> shareData;

	public List<OrderListData> getData() {
		return data;
	}

	public void setData(List<OrderListData> data) {
		this.data = data;
	}

	public List<String> getShareData() {
		return shareData;
	}

	public void setShareData(List<String> shareData) {
		this.shareData = shareData;
	}
}
