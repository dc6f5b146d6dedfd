/*
 * Holds a coin-claim result made of an int result code, the coin amount as a string and the claim
 * date as a string.
 */
package com.jalleto.customer.data;

/**
 * coin&getCoin 的结果: result 1 = 领到, 0 = 今天已领.
 */
public class CoinBean {

	private int result;
	private String coin;
	private String getDate;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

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
