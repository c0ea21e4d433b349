/*
 * Sends a page's share content to WeChat, Weibo, QQ or Qzone, building each platform's request
 * from the same JSON keys. WeChat and Weibo requests go through SDK handles held statically on
 * Myapplication. QQ and Qzone use the Tencent instance this object creates with the hosting
 * activity. Only the QQ and Qzone calls report back, through the shared listener, which toasts on
 * success or error.
 */
package com.braravik.util;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.application.Myapplication;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 分享到微信、新浪微博、QQ、QQ空间. 页面给出的分享内容为 JSON:
 * title, summary, targetUrl (链接), imageUrl (图片).
 */
public class ShareUtil {
	/**
	 * Hosting activity; it launches the Weibo and Tencent shares and is the context for the result
	 * toasts.
	 */
	private Activity activity;
	private Tencent tencent;

	public ShareUtil(Activity activity) {
		this.activity = activity;
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
	}

	/** scene 0 微信好友, 1 朋友圈 */
	public void share2weixin(int scene, String result) {
		// Parses the raw string itself, unlike the other share methods, which take an already
		// parsed object; a missing key yields null for that field.
		JSONObject json = JSON.parseObject(result);
		WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(json.getString("targetUrl")));
		message.title = json.getString("title");
		message.description = json.getString("summary");
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Time-stamped transaction, so each request carries a distinct identifier.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		// Only 0 selects the chat session; any other value posts to the timeline.
		req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		Myapplication.api.sendReq(req);
	}

	public void sharesina(JSONObject json) {
		TextObject text = new TextObject();
		// Weibo gets plain text only: the title and link joined by a space, with no summary or
		// image.
		text.text = json.getString("title") + " " + json.getString("targetUrl");
		WeiboMultiMessage message = new WeiboMultiMessage();
		message.textObject = text;
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = message;
		Myapplication.mWeiboShareAPI.sendRequest(activity, request);
	}

	public void qqshare(JSONObject json) {
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, json.getString("title"));
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, json.getString("summary"));
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, json.getString("targetUrl"));
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, json.getString("imageUrl"));
		tencent.shareToQQ(activity, params, listener);
	}

	public void qzoneshare(JSONObject json) {
		Bundle params = new Bundle();
		// Image-and-text type, which takes its images as a list rather than as a single URL.
		params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, json.getString("title"));
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, json.getString("summary"));
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, json.getString("targetUrl"));
		ArrayList<String> images = new ArrayList<String>();
		// Without imageUrl an empty list is still put, so the image key is always present.
		if (json.getString("imageUrl") != null)
			images.add(json.getString("imageUrl"));
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
		tencent.shareToQzone(activity, params, listener);
	}

	/**
	 * Field initializers run before the constructor body, so the listener exists before any share
	 * call; cancelling shows nothing.
	 */
	private IUiListener listener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			UTil.showToast(activity, "分享成功");
		}

		@Override
		public void onError(UiError error) {
			UTil.showToast(activity, "分享失败");
		}

		@Override
		public void onCancel() {
		}
	};
}
