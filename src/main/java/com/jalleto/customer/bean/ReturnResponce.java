/*
 * A one-field result bean; returnNo is a String, so leading zeros or letters in the number are
 * kept as sent.
 */
package com.jalleto.customer.bean;

/** 申请退货 (returnGoods); returnNo 为退货单号. */
public class ReturnResponce extends BaseResponce {

	private String returnNo;

	public String getReturnNo() {
		return returnNo;
	}

	public void setReturnNo(String returnNo) {
		this.returnNo = returnNo;
	}
}
