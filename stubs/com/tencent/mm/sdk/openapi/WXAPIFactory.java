// Stand-in for WeChat's open SDK (sign-in and share): WeChat can't be had here. sendReq answers as WeChat
// would, by starting the app's <package>.wxapi.WXEntryActivity with the response, which handleIntent hands
// to the handler: sign-in gives ERR_USER_CANCEL unless a test names an account (setTestAccount), then a code
// from the sign-in service stand-in (backend.WeChat) that leads to that account; a share OK.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import backend.WeChat;

public class WXAPIFactory {
	private static final String RESP = "wxapi_resp";
	private static Object[] account;

	/** Test hook: the WeChat account that signs in next (openid null: sign-in is cancelled); sex 1 male, 2 female. */
	public static void setTestAccount(String openid, String nickname, int sex, String city) {
		account = openid == null ? null : new Object[] { openid, nickname, sex, city };
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		Context app = context.getApplicationContext();
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			// Always true, where WeChat's SDK answers false when the WeChat app is not installed.
			public boolean isWXAppInstalled() {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				BaseResp resp;
				// The answer has no transaction or state fields, which WeChat hands back from the
				// request.
				if (req instanceof SendAuth.Req) {
					SendAuth.Resp auth = new SendAuth.Resp();
					Object[] a = account;
					auth.code = a == null ? null : WeChat.code((String) a[0], (String) a[1], (Integer) a[2], (String) a[3]);
					auth.errCode = a == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
					resp = auth;
				} else if (req instanceof SendMessageToWX.Req) {
					resp = new SendMessageToWX.Resp();
				} else {
					return false;
				}
				String pkg = app.getPackageName();
				app.startActivity(new Intent("com.tencent.mm.sdk.RESP").setClassName(pkg, pkg + ".wxapi.WXEntryActivity").putExtra(RESP, resp)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Object resp = intent == null ? null : intent.getSerializableExtra(RESP);
				if (resp instanceof BaseResp) {
					handler.onResp((BaseResp) resp);
				}
				return resp instanceof BaseResp;
			}
		};
	}
}
