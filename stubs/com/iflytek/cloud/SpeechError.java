// Stand-in for iFlytek's SpeechError (iFlytek's speech cloud can't be had here): a code and its description.
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private final int code;

	public SpeechError(int code, String description) {
		super(description);
		this.code = code;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? getMessage() + " (" + code + ")" : getMessage();
	}
}
