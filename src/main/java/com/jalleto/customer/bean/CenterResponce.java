/*
 * Holds the personal-centre reply: an account string plus counters for orders by state, likes and
 * history, nested in CenterData.
 */
package com.jalleto.customer.bean;

/** 个人中心计数 (Users&center). */
public class CenterResponce extends BaseResponce {

	public static class CenterData {

		private String account;
		/**
		 * The counts come in mixed types: nopay, waitSend, like and history are strings, while
		 * waitgoods and reGoods are ints. Check the type before adding or comparing counts. A
		 * missing int reads as 0 and a missing string as null.
		 */
		private String nopayCount;
		private String waitSendCount;
		private int waitgoodsCount;
		private int reGoodsCount;
		private String likeCount;
		private String historyCount;

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public String getNopayCount() {
			return nopayCount;
		}

		public void setNopayCount(String nopayCount) {
			this.nopayCount = nopayCount;
		}

		public String getWaitSendCount() {
			return waitSendCount;
		}

		public void setWaitSendCount(String waitSendCount) {
			this.waitSendCount = waitSendCount;
		}

		public int getWaitgoodsCount() {
			return waitgoodsCount;
		}

		public void setWaitgoodsCount(int waitgoodsCount) {
			this.waitgoodsCount = waitgoodsCount;
		}

		public int getReGoodsCount() {
			return reGoodsCount;
		}

		public void setReGoodsCount(int reGoodsCount) {
			this.reGoodsCount = reGoodsCount;
		}

		public String getLikeCount() {
			return likeCount;
		}

		public void setLikeCount(String likeCount) {
			this.likeCount = likeCount;
		}

		public String getHistoryCount() {
			return historyCount;
		}

		public void setHistoryCount(String historyCount) {
			this.historyCount = historyCount;
		}
	}

	/**
	 * Null if the reply has no data object.
	 */
	private CenterData data;

	public CenterData getData() {
		return data;
	}

	public void setData(CenterData data) {
		this.data = data;
	}
}
