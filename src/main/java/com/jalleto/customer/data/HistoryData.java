/*
 * Response of the browse-history calls: extends BaseResponce with the list of viewed goods.
 */
package com.jalleto.customer.data;

import java.util.List;

import com.jalleto.customer.bean.BaseResponce;

/**
 * 浏览记录 (Goods&historyTrail, Goods&clearHistory).
 */
public class HistoryData extends BaseResponce {

	private List<HistoryInfo> goods;

	public List<HistoryInfo> getGoods() {
		return goods;
	}

	public void setGoods(List<HistoryInfo> goods) {
		this.goods = goods;
	}
}
