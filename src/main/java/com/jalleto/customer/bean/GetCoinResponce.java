/*
 * Coin-claim reply: the common result plus the coin amount and the claim date, both as strings.
 */
package com.jalleto.customer.bean;

/** 领币 (coin&getCoin): result 1 = 领到, 0 = 今天已领. */
public class GetCoinResponce extends BaseResponce {

	private String coin;
	private String getDate;

	public String getCoin() {
		return coin;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}

	public String getGetDate() {
		return getDate;
	}

	public void setGetDate(String getDate) {
		this.getDate = getDate;
	}
}
