/*
 * Carries an order's numbers, texts, total price and type into payment, plus a WeChat PayReq.
 */
package com.jalleto.customer.data;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * 支付所需的订单信息.
 */
public class DataPayInfo {
	public String order_no;
	public String order_name;
	public String order_info;
	public String pay_no;
	public float allPrice;
	public int type;
	/** 微信支付请求 */
	public PayReq req;
}
