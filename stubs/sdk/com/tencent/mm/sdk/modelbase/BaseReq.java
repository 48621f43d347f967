package com.tencent.mm.sdk.modelbase;

/*
 * Stand-in for the WeChat SDK: a request sent to WeChat; getType() tells its kind (1 = auth).
 */
public abstract class BaseReq {

	public abstract int getType();
}
