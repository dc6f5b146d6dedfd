// Stand-in for the Alipay SDK's APAuthInfo (sign-in service, not rebuilt): the request's four values.
package com.alipay.sdk.auth;

public class APAuthInfo {

	final String appId, productId, redirectUri, pid;

	public APAuthInfo(String appId, String productId, String redirectUri, String pid) {
		this.appId = appId;
		this.productId = productId;
		this.redirectUri = redirectUri;
		this.pid = pid;
	}
}
