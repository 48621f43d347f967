package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/*
 * Stand-in for the WeChat SDK (sign-in service). No WeChat client is installed here:
 * isWXAppInstalled() answers false and sendReq() sends nothing. handleIntent() reads the response
 * that WeChat would put in the callback intent from these extras and hands it to the handler:
 *   EXTRA_TYPE    "_wxapi_command_type"          int, 1 = auth, 2 = share (absent: not a WeChat intent)
 *   EXTRA_ERRCODE "_wxapi_baseresp_errcode"      int, 0 ok, -2 cancelled, -4 denied (default 0)
 *   EXTRA_CODE    "_wxapi_sendauth_resp_token"   String, the auth code (type 1)
 */
public class WXAPIFactory {

	public static final String EXTRA_TYPE = "_wxapi_command_type";
	public static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	public static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new API();
	}

	private static class API implements IWXAPI {

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public boolean registerApp(String appId) {
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			return false;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			final int type = intent.getIntExtra(EXTRA_TYPE, 0);
			BaseResp resp;
			if (type == SendAuth.TYPE) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(EXTRA_CODE);
				resp = auth;
			} else {
				resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
			handler.onResp(resp);
			return true;
		}
	}
}
