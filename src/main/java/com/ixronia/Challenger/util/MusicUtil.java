/*
 * Wraps a single MediaPlayer for background music loaded from the app's assets. preload or play
 * loads a file and keeps the player while the same path is requested again. stop, pause, resume
 * and rewind then move the player between states tracked by mPaused and mStopped, which decide
 * whether start needs a prepare first. The volume is stored in the object, so it survives reloads
 * and is applied to each new player.
 */
package com.ixronia.Challenger.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Background music from the assets, one MediaPlayer at a time. Every method may be called in any
 * state: without a player (no file, failed load) it does nothing.
 */
public class MusicUtil {

	private final static String TAG = "MusicUtil";

	private Context mContext;
	private MediaPlayer mBackgroundMediaPlayer;
	private String mCurrentPath;
	private boolean mPaused;
	// a stopped player has to be prepared again before it can start
	private boolean mStopped;
	private float mLeftVolume;
	private float mRightVolume;

	public MusicUtil(Context context) {
		mContext = context;
		initData();
	}

	public void preloadBackgroundMusic(String path) {
		// Loads only when the path changed or no player exists, so repeating the same path keeps
		// the playback position.
		if (mCurrentPath == null || !mCurrentPath.equals(path)
				|| mBackgroundMediaPlayer == null) {
			releasePlayer();
			mBackgroundMediaPlayer = createMediaplayerFromAssets(path);
			// A failed load leaves the path null, so a later call tries again instead of matching
			// a path with no player.
			mCurrentPath = (mBackgroundMediaPlayer != null) ? path : null;
		}
	}

	/**
	 * Starts the music, or resumes it when the same file is paused. Music that is already
	 * playing keeps playing.
	 */
	public void playBackgroundMusic(String path, boolean isLoop) {
		preloadBackgroundMusic(path);
		if (mBackgroundMediaPlayer == null) {
			return;
		}
		try {
			// Looping is applied even when the music is already playing, so a second call can
			// switch it on or off.
			mBackgroundMediaPlayer.setLooping(isLoop);
			if (mBackgroundMediaPlayer.isPlaying()) {
				return;
			}
			// After stop, the player must be prepared again, and seekTo(0) makes the restart begin
			// at the start.
			if (mStopped) {
				mBackgroundMediaPlayer.prepare();
				mBackgroundMediaPlayer.seekTo(0);
				mStopped = false;
			}
			mBackgroundMediaPlayer.start();
			mPaused = false;
		} catch (Exception e) {
			Log.e(TAG, "playBackgroundMusic: " + e.getMessage());
		}
	}

	public void stopBackgroundMusic() {
		if (mBackgroundMediaPlayer == null || mStopped) {
			return;
		}
		try {
			mBackgroundMediaPlayer.stop();
		} catch (Exception e) {
			Log.e(TAG, "stopBackgroundMusic: " + e.getMessage());
		}
		// The player is marked stopped even if stop threw, so the next play or rewind prepares it
		// again.
		mStopped = true;
		mPaused = false;
	}

	public void pauseBackgroundMusic() {
		if (mBackgroundMediaPlayer == null) {
			return;
		}
		try {
			// Only a playing player is marked paused, so resume does nothing after pausing music
			// that was stopped or had finished.
			if (mBackgroundMediaPlayer.isPlaying()) {
				mBackgroundMediaPlayer.pause();
				mPaused = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "pauseBackgroundMusic: " + e.getMessage());
		}
	}

	public void resumeBackgroundMusic() {
		if (mBackgroundMediaPlayer == null || !mPaused) {
			return;
		}
		try {
			mBackgroundMediaPlayer.start();
			mPaused = false;
		} catch (Exception e) {
			Log.e(TAG, "resumeBackgroundMusic: " + e.getMessage());
		}
	}

	/**
	 * Plays the current music again from the beginning.
	 */
	public void rewindBackgroundMusic() {
		if (mBackgroundMediaPlayer == null) {
			return;
		}
		try {
			if (mStopped) {
				mBackgroundMediaPlayer.prepare();
				mStopped = false;
			}
			mBackgroundMediaPlayer.seekTo(0);
			mBackgroundMediaPlayer.start();
			mPaused = false;
		} catch (Exception e) {
			Log.e(TAG, "rewindBackgroundMusic: " + e.getMessage());
		}
	}

	public boolean isBackgroundMusicPlaying() {
		boolean ret = false;
		if (mBackgroundMediaPlayer != null) {
			try {
				ret = mBackgroundMediaPlayer.isPlaying();
			} catch (Exception e) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Releases the player; a later play loads the file again. The volume is kept.
	 */
	public void end() {
		releasePlayer();
	}

	public float getBackgroundVolume() {
		// Left and right are always set together, so the mean is simply their common value, 0.5 by
		// default.
		return (mLeftVolume + mRightVolume) / 2;
	}

	public void setBackgroundVolume(float volume) {
		// clamps to 0..1
		volume = (volume < 0.0f ? 0.0f : volume);
		volume = (volume > 1.0f ? 1.0f : volume);
		mLeftVolume = mRightVolume = volume;
		if (mBackgroundMediaPlayer != null) {
			try {
				mBackgroundMediaPlayer.setVolume(mLeftVolume, mRightVolume);
			} catch (Exception e) {
				Log.e(TAG, "setBackgroundVolume: " + e.getMessage());
			}
		}
	}

	private void initData() {
		// Default volume for players created before any setBackgroundVolume call.
		mLeftVolume = 0.5f;
		mRightVolume = 0.5f;
		mBackgroundMediaPlayer = null;
		mCurrentPath = null;
		mPaused = false;
		mStopped = false;
	}

	private void releasePlayer() {
		if (mBackgroundMediaPlayer != null) {
			try {
				mBackgroundMediaPlayer.release();
			} catch (Exception e) {
			}
			mBackgroundMediaPlayer = null;
		}
		// The flags reset with the player, so a new player does not inherit a stale paused or
		// stopped state.
		mCurrentPath = null;
		mPaused = false;
		mStopped = false;
	}

	/**
	 * Returns a prepared player for the asset, or null if it cannot be opened or prepared.
	 */
	private MediaPlayer createMediaplayerFromAssets(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		MediaPlayer mediaPlayer = null;
		// Try-with-resources closes the asset descriptor after setDataSource and prepare have used
		// it.
		try (AssetFileDescriptor afd = mContext.getAssets().openFd(path)) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			mediaPlayer.prepare();
			// New players take the stored volume, so it carries over between files.
			mediaPlayer.setVolume(mLeftVolume, mRightVolume);
		} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);
			if (mediaPlayer != null) {
				try {
					mediaPlayer.release();
				} catch (Exception re) {
				}
			}
			mediaPlayer = null;
		}
		return mediaPlayer;
	}
}
