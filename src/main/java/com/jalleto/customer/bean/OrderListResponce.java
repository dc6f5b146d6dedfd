/*
 * Holds one page of an order list as a response bean: the orders, the paging fields totals and
 * nextPage, and the payTime and shareData strings. Each is read and written through plain getters
 * and setters, with no checks or defaults.
 */
package com.jalleto.customer.bean;

import java.util.List;

/** 订单列表 (Order&orderList, waitGoodsList); totals 订单总数, nextPage "" = 最后一页. */
public class OrderListResponce extends BaseResponce {

	/**
	 * Null until set; getOrders returns the same list instance that setOrders stored.
	 */
	private List<OrderListData> orders;
	private int totals;
	private String nextPage;
	private String payTime;
	private List<String> shareData;

	public List<OrderListData> getOrders() {
		return orders;
	}

	public void setOrders(List<OrderListData> orders) {
		this.orders = orders;
	}

	public int getTotals() {
		return totals;
	}

	public void setTotals(int totals) {
		this.totals = totals;
	}

	public String getNextPage() {
		return nextPage;
	}

	public void setNextPage(String nextPage) {
		this.nextPage = nextPage;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public List<String> getShareData() {
		return shareData;
	}

	public void setShareData(List<String> shareData) {
		this.shareData = shareData;
	}
}
