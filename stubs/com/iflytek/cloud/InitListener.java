// Stand-in for iFlytek's InitListener (iFlytek's speech cloud can't be had here).
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
