package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/*
 * Stand-in for the WeChat SDK: the OAuth sign-in request and its response (the auth code the
 * backend trades for the user).
 */
public class SendAuth {

	public static final int TYPE = 1;

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		public String code;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
