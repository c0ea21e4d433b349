// Stand-in for Sina Weibo's IWeiboHandler (Weibo can't be had here).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
