/*
 * Plays one looping track at a time for clients that bind and call it directly through MyBinder.
 * startMusic prepares the player asynchronously, and the prepared flag gates resumeMusic and
 * isplaying until playback has actually begun.
 */
package com.braravik.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.braravik.util.HttpSendUtil;

/**
 * 绑定式音乐播放服务（MusicSettingActivity试听背景音乐）。
 */
public class MusicService extends Service {
	private MediaPlayer mediaPlayer;
	private String url = "";
	private boolean prepared = false;
	private final MyBinder binder = new MyBinder();

	public class MyBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** 从头播放url指向的音乐 */
	public void startMusic(String url) {
		this.url = url;
		// Cleared before the new source is set, so toggling is ignored while the new track is
		// still preparing.
		prepared = false;
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			// The listener is attached once to the single player and reused for every later track.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					prepared = true;
					mp.setLooping(true);
					mp.start();
				}
			});
		}
		// reset puts the player back in the idle state that setDataSource requires, whether it was
		// playing, paused or freshly created.
		mediaPlayer.reset();
		try {
			// http URLs are rewritten through HttpSendUtil.local, so only scheme, host and port
			// change; other strings pass through as given.
			mediaPlayer.setDataSource(url.startsWith("http") ? HttpSendUtil.local(url) : url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure url is cleared, so getUrl reports that no track is loaded.
			this.url = "";
		}
	}

	/** 播放中则暂停，暂停中则继续 */
	public void resumeMusic() {
		if (mediaPlayer == null || !prepared) {
			return;
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else {
			mediaPlayer.start();
		}
	}

	public boolean isplaying() {
		return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
	}

	public String getUrl() {
		return url;
	}

	@Override
	public void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
}
