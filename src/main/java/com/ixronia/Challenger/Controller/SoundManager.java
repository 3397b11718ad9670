/*
 * Singleton facade that sends background music to MusicUtil and short effects to SoundUtil, once
 * init has created both helpers. Before init every call does nothing, getBackgroundVolume returns
 * 0 and the effect calls return -1. The OptionManager mute flag is checked only when starting
 * playback, so muting does not stop sound that is already playing. A delayed pause can be
 * scheduled on a Handler. play, pause, resume and rewind each cancel it first, so a stale pause
 * cannot cut off music that was just started.
 */
package com.ixronia.Challenger.Controller;

import android.app.Activity;
import android.os.Handler;

import com.ixronia.Challenger.game.OptionManager;
import com.ixronia.Challenger.util.MusicUtil;
import com.ixronia.Challenger.util.SoundUtil;

public class SoundManager {

	/*
	 * 管理声音
	 */

	private static final SoundManager manager = new SoundManager();

	private MusicUtil mMusicUtil = null;
	private SoundUtil mSoundUtil = null;

	private SoundManager() {
		mMusicUtil = null;
		mSoundUtil = null;
	}

	public static SoundManager instance() {
		return manager;
	}

	/**
	 * Nothing plays until this has run. A later call replaces both helpers with new ones bound to
	 * the given activity.
	 */
	public void init(Activity root) {

		mMusicUtil = new MusicUtil(root);
		mSoundUtil = new SoundUtil(root);
	}

	public void preloadBackgroundMusic(String sFileName) {
		if (mMusicUtil != null) {
			mMusicUtil.preloadBackgroundMusic(sFileName);
		}
	}

	public void playBackgroundMusic(String sFileName, boolean bLoop) {

		// The pending pause is cancelled before the mute check, so it is dropped even when the
		// play call then does nothing.
		cancelDelayPauseBackgroundMusic();

		if (OptionManager.instance().mutevoice) {
			return;
		}

		if (mMusicUtil != null) {
			mMusicUtil.playBackgroundMusic(sFileName, bLoop);
		}
	}

	public void stopBackgroundMusic() {
		if (mMusicUtil != null) {
			mMusicUtil.stopBackgroundMusic();
		}
	}

	public void pauseBackgroundMusic() {
		cancelDelayPauseBackgroundMusic();

		if (mMusicUtil != null) {
			mMusicUtil.pauseBackgroundMusic();
		}
	}

	/**
	 * The Handler is created together with the static instance, so it posts to the looper of the
	 * thread that first loads this class.
	 */
	private Handler _mHandler = new Handler();

	private Runnable _mdelayPauseBackgroundMusicRunnable = new Runnable() {
		public void run() {
			pauseBackgroundMusic();
		}
	};

	/**
	 * Only one delayed pause is ever pending. Scheduling 3000 ms and then 500 ms pauses the music
	 * once, after 500 ms.
	 */
	public void delayPauseBackgroundMusic(long delayMillis) {
		cancelDelayPauseBackgroundMusic();
		_mHandler.postDelayed(_mdelayPauseBackgroundMusicRunnable, delayMillis);
	}

	public void cancelDelayPauseBackgroundMusic() {
		_mHandler.removeCallbacks(_mdelayPauseBackgroundMusicRunnable);
	}

	public void resumeBackgroundMusic() {

		cancelDelayPauseBackgroundMusic();

		if (mMusicUtil != null) {
			mMusicUtil.resumeBackgroundMusic();
		}
	}

	public void rewindBackgroundMusic() {
		cancelDelayPauseBackgroundMusic();

		if (mMusicUtil != null) {
			mMusicUtil.rewindBackgroundMusic();
		}
	}

	public boolean isBackgroundMusicPlaying() {
		boolean ret = false;
		if (mMusicUtil != null) {
			ret = mMusicUtil.isBackgroundMusicPlaying();
		}

		return ret;
	}

	public void end() {
		if (mMusicUtil != null) {
			mMusicUtil.end();
		}
	}

	public float getBackgroundVolume() {
		return (mMusicUtil != null) ? mMusicUtil.getBackgroundVolume() : 0;
	}

	public void setBackgroundVolume(float volume) {
		if (mMusicUtil != null) {
			mMusicUtil.setBackgroundVolume(volume);
		}
	}

	public int preloadEffect(String sFileName) {
		return (mSoundUtil != null) ? mSoundUtil.preloadEffect(sFileName) : -1;
	}

	public void unloadEffect(String sFileName) {
		if (mSoundUtil != null) {
			mSoundUtil.unloadEffect(sFileName);
		}
	}

	/**
	 * Returns -1 when muted or not initialised. Otherwise it returns SoundUtil's id, which is the
	 * value to pass to stopEffect, pauseEffect and resumeEffect.
	 */
	public int playEffect(String sFileName, boolean bLoop) {

		if (OptionManager.instance().mutevoice) {
			return -1;
		}

		return (mSoundUtil != null) ? mSoundUtil.playEffect(sFileName, bLoop)
				: -1;
	}

	public void stopEffect(int soundID) {
		if (mSoundUtil != null) {
			mSoundUtil.stopEffect(soundID);
		}
	}

	public void pauseEffect(int soundID) {
		if (mSoundUtil != null) {
			mSoundUtil.pauseEffect(soundID);
		}
	}

	public void resumeEffect(int soundID) {
		if (mSoundUtil != null) {
			mSoundUtil.resumeEffect(soundID);
		}
	}

	public void pauseAllEffects() {
		if (mSoundUtil != null) {
			mSoundUtil.pauseAllEffects();
		}
	}

	public void resumeAllEffects() {
		if (mSoundUtil != null) {
			mSoundUtil.resumeAllEffects();
		}
	}

	public void stopAllEffects() {
		if (mSoundUtil != null) {
			mSoundUtil.stopAllEffects();
		}
	}

}
