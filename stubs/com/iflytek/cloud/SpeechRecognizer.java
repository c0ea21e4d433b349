// Stand-in for iFlytek's speech recognizer: the speech cloud can't be had here; it runs the listener with the
// text a test names (setNextResult), in iFlytek's JSON result shape, or else with error 20001 (no network).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class SpeechRecognizer {
	private static String nextResult;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable listening;

	/** Test hook: the text the next startListening hears (once). */
	public static void setNextResult(String text) {
		nextResult = text;
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		SpeechRecognizer r = new SpeechRecognizer();
		if (listener != null) {
			r.handler.post(() -> listener.onInit(ErrorCode.SUCCESS));
		}
		return r;
	}

	/**
	 * Parameters are dropped, so engine, language and result type change nothing, though the SDK's
	 * recognizer keeps them for its next session.
	 */
	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startListening(RecognizerListener listener) {
		cancel();
		String text = nextResult;
		nextResult = null;
		listening = () -> {
			listening = null;
			if (text == null) {
				// Always fails with no network when no text was queued, and never calls
				// onVolumeChanged or onEvent, unlike the SDK's recognizer, which reports volume
				// while it listens.
				listener.onError(new SpeechError(ErrorCode.ERROR_NO_NETWORK, "no network"));
				return;
			}
			listener.onBeginOfSpeech();
			listener.onEndOfSpeech();
			listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":" + JSONObject.quote(text) + "}]}]}"), true);
		};
		handler.post(listening);
		return ErrorCode.SUCCESS;
	}

	public void cancel() {
		if (listening != null) {
			handler.removeCallbacks(listening);
			listening = null;
		}
	}

	public boolean destroy() {
		cancel();
		return true;
	}
}
