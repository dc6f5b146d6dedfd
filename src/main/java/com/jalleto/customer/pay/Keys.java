/*
 * Re-exports seven string constants of MKFKeys under identical names as public static final fields
 * of Keys; no value is computed, checked or changed here.
 */
package com.jalleto.customer.pay;

import com.dorbemex.keys.MKFKeys;

/**
 * 支付、登录与接口签名所用的键值，取自 MKFKeys（由其本地库提供）
 */
public class Keys {

	public static final String DEFAULT_PARTNER_LOGIN = MKFKeys.DEFAULT_PARTNER_LOGIN;
	public static final String DEFAULT_PARTNER = MKFKeys.DEFAULT_PARTNER;
	public static final String DEFAULT_APPID = MKFKeys.DEFAULT_APPID;
	public static final String PRIVATE_LOGIN = MKFKeys.PRIVATE_LOGIN;
	public static final String PRIVATE = MKFKeys.PRIVATE;
	public static final String MKF_SECRET_CODE = MKFKeys.MKF_SECRET_CODE;
	public static final String MKF_CA_CODE = MKFKeys.MKF_CA_CODE;
}
