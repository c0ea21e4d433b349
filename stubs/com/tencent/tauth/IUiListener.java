// Stand-in for Tencent QQ's IUiListener (QQ and its servers can't be had here).
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
