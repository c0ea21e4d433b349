// Stand-in for WeChat's BaseReq (WeChat can't be had here): a request the app sends through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
