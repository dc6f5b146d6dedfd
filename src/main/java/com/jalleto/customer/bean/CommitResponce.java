/*
 * Reply to posting a show-order review; the only payload is the coin reward string inside
 * CommitData.
 */
package com.jalleto.customer.bean;

/** 发布晒单 (bask_order&commit); data.coin 为奖励. */
public class CommitResponce extends BaseResponce {

	public static class CommitData {

		private String coin;

		public String getCoin() {
			return coin;
		}

		public void setCoin(String coin) {
			this.coin = coin;
		}
	}

	private CommitData data;

	public CommitData getData() {
		return data;
	}

	public void setData(CommitData data) {
		this.data = data;
	}
}
