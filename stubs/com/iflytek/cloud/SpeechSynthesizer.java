// Stand-in for iFlytek's speech synthesizer: the speech cloud can't be had here, so "speaking" makes no sound;
// it runs the listener (begin, progress, onCompleted(null)) on the main thread as the SDK would.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable speaking;

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		SpeechSynthesizer s = new SpeechSynthesizer();
		if (listener != null) {
			s.handler.post(() -> listener.onInit(ErrorCode.SUCCESS));
		}
		return s;
	}

	/**
	 * Ignored: voice, speed, pitch and volume are dropped, though the SDK's synthesizer applies
	 * them to later speech.
	 */
	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startSpeaking(String text, SynthesizerListener listener) {
		stopSpeaking();
		speaking = () -> {
			speaking = null;
			listener.onSpeakBegin();
			listener.onSpeakProgress(100, 0, text.length());
			listener.onCompleted(null);
		};
		handler.post(speaking);
		return ErrorCode.SUCCESS;
	}

	public void stopSpeaking() {
		if (speaking != null) {
			handler.removeCallbacks(speaking);
			speaking = null;
		}
	}
}
