// Stand-in for WeChat's BaseResp (WeChat can't be had here): the answer handed to IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

public abstract class BaseResp implements Serializable {
	public int errCode;

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}
}
