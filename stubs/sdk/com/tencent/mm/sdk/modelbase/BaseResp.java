package com.tencent.mm.sdk.modelbase;

/*
 * Stand-in for the WeChat SDK: a response from WeChat; getType() tells its kind (1 = auth,
 * 2 = share) and errCode its outcome (0 ok, -2 cancelled, -4 denied).
 */
public abstract class BaseResp {

	public int errCode;

	public abstract int getType();
}
