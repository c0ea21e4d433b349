// Stand-in for iFlytek's ErrorCode (iFlytek's speech cloud can't be had here): the codes the app and the stand-ins use.
package com.iflytek.cloud;

public class ErrorCode {
	public static final int SUCCESS = 0;
	public static final int ERROR_NO_NETWORK = 20001;
	public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;
}
