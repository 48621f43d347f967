/*
 * Stand-in for the WeChat SDK: a request sent to WeChat; getType() tells its kind (1 = auth).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
