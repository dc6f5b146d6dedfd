// Stand-in for the WeChat SDK's BaseReq (payment service, not rebuilt).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
