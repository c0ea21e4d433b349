// Stand-in for Sina Weibo's share SDK: Weibo can't be had here. sendRequest answers as Weibo would, by
// starting the sending activity again (onNewIntent) with an ERR_OK response, which handleWeiboResponse
// hands to the activity's IWeiboHandler.Response.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
	private static final String RESP = "weibo_resp";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() {
				return true;
			}

			// The request is never read: every share answers ERR_OK, where Weibo also reports a
			// cancelled or failed share.
			public boolean sendRequest(Activity activity, BaseRequest request) {
				BaseResponse resp = new BaseResponse();
				resp.errCode = WBConstants.ErrorCode.ERR_OK;
				activity.startActivity(new Intent(activity, activity.getClass()).putExtra(RESP, resp)
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
				return true;
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				Object resp = intent == null ? null : intent.getSerializableExtra(RESP);
				if (resp instanceof BaseResponse) {
					handler.onResponse((BaseResponse) resp);
				}
				return resp instanceof BaseResponse;
			}
		};
	}
}
