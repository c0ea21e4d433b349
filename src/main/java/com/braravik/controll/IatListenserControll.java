/*
 * Wraps speech dictation through the iFlytek recognizer. startListener clears the text buffer,
 * shows the listening dialog and starts a session. The listener swaps a volume icon, appends each
 * partial result's words and, on the last result, passes the trimmed text to the registered
 * SendLocaltionListenser. The recognizer and dialog are created once in the constructor and reused
 * for every session. The owner should call onPause when leaving and destory at the end, after
 * which this object is not used again.
 */
package com.braravik.controll;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;
import com.braravik.view.Mydialog;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

/**
 * 讯飞语音听写：说出地名，识别出的文字交给SendLocaltionListenser。
 */
public class IatListenserControll {
	/**
	 * Six volume frames; the index rises with louder input.
	 */
	private static final int[] VOLUME = { R.drawable.yuyin1, R.drawable.yuyin2, R.drawable.yuyin3,
			R.drawable.yuyin4, R.drawable.yuyin5, R.drawable.yuyin6 };
	private Activity activity;
	private SpeechRecognizer recognizer;
	private Mydialog dialog;
	/**
	 * Collects text across the partial results of one session; only startListener resets it.
	 */
	private StringBuilder text = new StringBuilder();
	private SendLocaltionListenser sendLocaltionListenser;

	public IatListenserControll(Activity activity) {
		this.activity = activity;
		recognizer = SpeechRecognizer.createRecognizer(activity, new InitListener() {
			@Override
			public void onInit(int code) {
				if (code != ErrorCode.SUCCESS) {
					// A failed init only shows a toast with the error code.
					UTil.showToast(IatListenserControll.this.activity, "语音初始化失败，错误码：" + code);
				}
			}
		});
		recognizer.setParameter(SpeechConstant.DOMAIN, "iat");
		recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
		// JSON results are what onResult parses.
		recognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
		recognizer.setParameter(SpeechConstant.ASR_PTT, "0");
		dialog = new Mydialog(activity, R.style.MyDialog, R.layout.alertspeak);
	}

	public void setSendLocaltionListenser(SendLocaltionListenser sendLocaltionListenser) {
		this.sendLocaltionListenser = sendLocaltionListenser;
	}

	public void startListener() {
		// Clearing here keeps words from an earlier or cancelled session out of the new result.
		text.setLength(0);
		dialog.show();
		recognizer.startListening(recognizerListener);
	}

	public void onPause() {
		// Stops the current session and hides the dialog; the collected text stays until the next
		// startListener.
		recognizer.cancel();
		dialog.dismiss();
	}

	public void onResume() {
		// onPause取消的听写不自动重开，等用户再点语音按钮
	}

	/**
	 * The session is cancelled before the recognizer is destroyed; listening cannot restart
	 * afterwards.
	 */
	public void destory() {
		recognizer.cancel();
		recognizer.destroy();
		dialog.dismiss();
	}

	private RecognizerListener recognizerListener = new RecognizerListener() {
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			ImageView image = (ImageView) dialog.getView();
			if (image != null) {
				// volume times 6 divided by 31, capped at 5, spreads 0 to 30 over the six frames;
				// for example 15 gives 90/31 = 2 and 30 gives 180/31 = 5.
				image.setImageResource(VOLUME[Math.min(VOLUME.length - 1, volume * VOLUME.length / 31)]);
			}
		}

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onResult(RecognizerResult result, boolean isLast) {
			// {"ws":[{"cw":[{"w":"词"}]}]}：每段取第一个候选词
			JSONArray ws = JSON.parseObject(result.getResultString()).getJSONArray("ws");
			// A missing ws array, or an empty cw segment, is skipped, so a partial result may add
			// nothing.
			if (ws != null) {
				for (int i = 0; i < ws.size(); i++) {
					JSONArray cw = ws.getJSONObject(i).getJSONArray("cw");
					if (cw != null && cw.size() > 0) {
						text.append(cw.getJSONObject(0).getString("w"));
					}
				}
			}
			// Only the last result closes the dialog and hands the text on; earlier ones just add
			// to the buffer.
			if (isLast) {
				dialog.dismiss();
				String location = text.toString().trim();
				if (location.equals("")) {
					UTil.showToast(activity, "没有听清，请再说一遍");
				} else if (sendLocaltionListenser != null) {
					sendLocaltionListenser.send(location);
				}
			}
		}

		@Override
		public void onError(SpeechError error) {
			// An error ends the session, and the buffered text is never delivered.
			dialog.dismiss();
			UTil.showToast(activity, "语音识别失败：" + error.getPlainDescription(true));
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	public interface SendLocaltionListenser {
		public void send(String location);
	}
}
