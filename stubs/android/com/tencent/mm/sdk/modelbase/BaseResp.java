// Stand-in for the WeChat SDK's BaseResp (payment service, not rebuilt): errCode 0 success,
// -2 cancelled; getType() 5 is a payment answer.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public abstract int getType();
}
