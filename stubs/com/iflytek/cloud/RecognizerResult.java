// Stand-in for iFlytek's RecognizerResult (iFlytek's speech cloud can't be had here): the result in iFlytek's JSON shape.
package com.iflytek.cloud;

public class RecognizerResult {
	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
