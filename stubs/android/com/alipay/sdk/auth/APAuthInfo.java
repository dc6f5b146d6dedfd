// Stand-in for the Alipay SDK's APAuthInfo (sign-in service, not rebuilt): a sign-in request; no
// value of it is read here.
package com.alipay.sdk.auth;

public class APAuthInfo {

	public APAuthInfo(String appId, String productId, String redirectUri, String pid) {
	}
}
