/*
 * Speaks navigation prompts through an iFlytek speech synthesizer by acting as a navigation
 * listener. One shared instance holds the synthesizer, which is created by init or lazily on the
 * first playText. The isfinish flag gates speech: it turns false when an utterance begins and true
 * when it completes, so text arriving in between is dropped rather than queued. Navigation
 * callbacks either speak a fixed phrase or forward the engine's own text.
 */
package com.braravik.controll;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.braravik.util.UTil;

public class TTSController implements AMapNaviListener {
	public static TTSController ttsManager;
	private SpeechSynthesizer mTts;
	private Context mContext;
	private String mEngineType = SpeechConstant.TYPE_CLOUD;

	TTSController(Context context) {
		mContext = context;
	}

	/**
	 * Creates the instance on the first call and keeps that first context; later calls return it
	 * unchanged, whatever context they pass.
	 */
	public static TTSController getInstance(Context context) {
		if (ttsManager == null) {
			ttsManager = new TTSController(context);
		}
		return ttsManager;
	}

	public void init() {
		mTts = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
		initSpeechSynthesizer();

	}

	private InitListener mTtsInitListener = new InitListener() {
		public void onInit(int code) {
			if (code != ErrorCode.SUCCESS) {
				UTil.showToast(mContext, "初始化失败,错误码：" + code);
			}
		}
	};

	/**
	 * Runs before every utterance, so these values are reapplied each time. It selects the cloud
	 * engine with voice xiaoyan when mEngineType is cloud and the local engine otherwise, then
	 * sets speed, pitch and volume to 50, stream type 3, audio focus, and a file path for the
	 * synthesized audio.
	 */
	private void setParam() {
		// 清空参数
		mTts.setParameter(SpeechConstant.PARAMS, null);
		if (mEngineType.equals(SpeechConstant.TYPE_CLOUD)) {
			mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
			mTts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
		} else {
			mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_LOCAL);
			mTts.setParameter(SpeechConstant.VOICE_NAME, "");
		}
		// 设置语速
		mTts.setParameter(SpeechConstant.SPEED, "50");
		// 设置语调
		mTts.setParameter(SpeechConstant.PITCH, "50");
		// 设置音量
		mTts.setParameter(SpeechConstant.VOLUME, "50");
		// 设置播放器音频流类型
		mTts.setParameter(SpeechConstant.STREAM_TYPE, "3");
		// 设置播放合成音频打断音乐播放
		mTts.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "true");
		// 设置音频保存路径
		mTts.setParameter(SpeechConstant.PARAMS, "tts_audio_path=" + Environment.getExternalStorageDirectory() + "/test.pcm");
	}

	boolean isfinish = true;

	/**
	 * Does nothing while isfinish is false. A non-success start code is reported by toast, with a
	 * separate message for ERROR_COMPONENT_NOT_INSTALLED.
	 */
	public void playText(String playText) {
		if (isfinish) {
			if (mTts == null) {
				mTts = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
				initSpeechSynthesizer();
			}
			setParam();
			int code = mTts.startSpeaking(playText, mTtsListener);
			if (code != ErrorCode.SUCCESS) {
				if (code == ErrorCode.ERROR_COMPONENT_NOT_INSTALLED) {
					UTil.showToast(mContext, "未安装");
				} else {
					UTil.showToast(mContext, "语音合成失败,错误码: " + code);
				}
			}
		}
	}

	public void stopSpeaking() {
		if (mTts != null) {
			mTts.stopSpeaking();
		}

	}

	/**
	 * Only reopens the gate and speaks nothing, letting playText proceed even if an utterance is
	 * still marked as running.
	 */
	public void startSpeaking() {
		isfinish = true;
	}

	/**
	 * Keeps isfinish in step with playback; onCompleted sets it true whatever error it receives,
	 * so the gate reopens after failed utterances too.
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
			isfinish = false;
		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakResumed() {

		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {

		}

		@Override
		public void onCompleted(SpeechError error) {
			isfinish = true;
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}
	};

	private void initSpeechSynthesizer() {
		mTts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
		mTts.setParameter(SpeechConstant.SPEED, "tts_speed");
		mTts.setParameter(SpeechConstant.VOLUME, "tts_volume");
		mTts.setParameter(SpeechConstant.PITCH, "tts_pitch");
	}

	@Override
	public void onArriveDestination() {
		playText("到达目的地");
	}

	@Override
	public void onArrivedWayPoint(int wayPointIndex) {
	}

	@Override
	public void onCalculateRouteFailure(int arg0) {
		playText("路径计算失败，请检查网络或输入参数");
	}

	@Override
	public void onCalculateRouteSuccess() {
	}

	@Override
	public void onEndEmulatorNavi() {
		playText("导航结束");
		System.out.println("导航结束");
	}

	/**
	 * Forwards the navigation engine's prompt text, which is skipped if an earlier prompt is still
	 * playing.
	 */
	@Override
	public void onGetNavigationText(int arg0, String text) {
		playText(text);
	}

	@Override
	public void onGpsOpenStatus(boolean isOpen) {
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {

	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo info) {

	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo info) {

	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
		playText("前方路线拥堵，路线重新规划");
	}

	@Override
	public void onReCalculateRouteForYaw() {
		playText("您已偏航");
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {

	}

}
