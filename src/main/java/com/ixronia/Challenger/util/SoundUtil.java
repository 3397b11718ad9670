/*
 * Plays short sound effects from app assets through one SoundPool, keyed by asset path.
 * preloadEffect loads a path once and caches its sample ID. playEffect either plays a cached
 * sample at once, or starts loading it and stores a loop flag that the load-complete listener in
 * initData consumes to start playback. Sample-to-stream IDs are kept in mSoundIdStreamIdMap so
 * that stop, pause, resume and volume changes reach the running stream. end releases the pool and
 * calls initData again, so the object stays usable but every earlier sample ID is dropped.
 */
package com.ixronia.Challenger.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class SoundUtil {

	private final static String TAG = "SoundUtil";

	private static final int SOUND_QUALITY = 5;// 音质
	private static final float SOUND_RATE = 1.0f;// 播放速度
	private static final int SOUND_PRIORITY = 1;// 优先级
	private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 15;// 最大同时播放条数

	private final int INVALID_SOUND_ID = -1;
	private final int INVALID_STREAM_ID = -1;
	private float mLeftVolume;
	private float mRightVolume;
	private SoundPool mSoundPool;
	/**
	 * Cache from path to sample ID; a path present here has already had load called, so callers
	 * get the same ID back instead of loading the asset twice.
	 */
	private HashMap<String, Integer> mPathSoundIDMap;
	private Context mContext;
	/**
	 * Sample ID to the stream ID from its last play; INVALID_STREAM_ID marks a sample that is
	 * loaded but has not been played yet.
	 */
	private SparseIntArray mSoundIdStreamIdMap;
	/**
	 * Sample ID to loop flag for plays requested before loading finished.
	 */
	private SparseBooleanArray mSoundIdIsloopMap;

	public SoundUtil(Context context) {
		mContext = context;
		initData();
	}

	public int preloadEffect(String path) {
		int rtn = INVALID_SOUND_ID;
		// A cache hit returns the existing ID without calling SoundPool.load again.
		if (mPathSoundIDMap.get(path) != null) {
			rtn = mPathSoundIDMap.get(path);
		} else {
			rtn = createSoundIdFromAsset(path);
			if (rtn != INVALID_SOUND_ID) {
				mSoundIdStreamIdMap.put(rtn, INVALID_STREAM_ID);
				mPathSoundIDMap.put(path, rtn);
			}
		}
		return rtn;
	}

	public void unloadEffect(String path) {
		Integer removed = mPathSoundIDMap.remove(path);
		if (removed != null) {
			mSoundPool.unload(removed);
			mSoundIdStreamIdMap.delete(removed);
		}
	}

	public int playEffect(String path, boolean bLoop) {
		int rtnSoundID = INVALID_SOUND_ID;
		Integer soundID = mPathSoundIDMap.get(path);
		if (soundID != null) {
			// Stopping the previous stream first keeps at most one stream per sample, so a replay
			// restarts the sound rather than layering it.
			stopEffect(soundID);// 重新播放
			// A loop value of -1 repeats forever and 0 plays once; the returned stream ID replaces
			// the old one in the map.
			int streamId = mSoundPool.play(soundID, mLeftVolume, mRightVolume,
					SOUND_PRIORITY, bLoop ? -1 : 0, SOUND_RATE);
			mSoundIdStreamIdMap.put(soundID, streamId);
			rtnSoundID = soundID;
		} else {
			// not loaded yet: playback starts once loading completes
			soundID = preloadEffect(path);
			if (soundID == INVALID_SOUND_ID) {
				return rtnSoundID;
			}
			// The load-complete listener reads this flag; without it the sound is only loaded.
			mSoundIdIsloopMap.put(soundID, bLoop);
			rtnSoundID = soundID;
		}
		return rtnSoundID;
	}

	public void stopEffect(int soundID) {
		Integer streamID = mSoundIdStreamIdMap.get(soundID);
		if (streamID != null && streamID != INVALID_STREAM_ID) {
			mSoundPool.stop(streamID);
			mSoundIdStreamIdMap.delete(soundID);
		}
	}

	public void pauseEffect(int soundID) {
		Integer streamID = mSoundIdStreamIdMap.get(soundID);
		if (streamID != null && streamID != INVALID_STREAM_ID) {
			mSoundPool.pause(streamID);
		}
	}

	public void resumeEffect(int soundID) {
		Integer streamID = mSoundIdStreamIdMap.get(soundID);
		if (streamID != null && streamID != INVALID_STREAM_ID) {
			mSoundPool.resume(streamID);
		}
	}

	public void pauseAllEffects() {
		for (int i = mSoundIdStreamIdMap.size() - 1; i >= 0; i--) {
			pauseEffect(mSoundIdStreamIdMap.keyAt(i));
		}
	}

	public void resumeAllEffects() {
		for (int i = mSoundIdStreamIdMap.size() - 1; i >= 0; i--) {
			resumeEffect(mSoundIdStreamIdMap.keyAt(i));
		}
	}

	public void stopAllEffects() {
		// Walks indices from the end because stopEffect deletes the entry it stops, which would
		// shift the remaining indices in a forward walk.
		for (int i = mSoundIdStreamIdMap.size() - 1; i >= 0; i--) {
			stopEffect(mSoundIdStreamIdMap.keyAt(i));
		}
	}

	public float getEffectsVolume() {
		// Both channels are always set together, so the mean equals that shared value.
		return (mLeftVolume + mRightVolume) / 2;
	}

	public void setEffectsVolume(float volume) {
		// Clamps to 0..1, so 1.7 becomes 1.0 and -0.2 becomes 0.0, before the value is pushed to
		// every stored stream.
		volume = (volume < 0.0f ? 0.0f : volume);
		volume = (volume > 1.0f ? 1.0f : volume);
		mLeftVolume = mRightVolume = volume;

		for (int i = mSoundIdStreamIdMap.size() - 1; i >= 0; i--) {
			mSoundPool.setVolume(mSoundIdStreamIdMap.valueAt(i), mLeftVolume,
					mRightVolume);
		}
	}

	public void end() {
		// After release, the old pool and its sample IDs are unusable; initData builds a fresh
		// pool, maps and listener, so paths must be preloaded again.
		mSoundPool.release();
		mPathSoundIDMap.clear();
		mSoundIdStreamIdMap.clear();
		initData();
	}

	public int createSoundIdFromAsset(String path) {
		int soundId = INVALID_SOUND_ID;
		try {
			// load returns a sample ID at once while decoding continues in the background; a
			// missing asset throws from openFd and leaves INVALID_SOUND_ID.
			soundId = mSoundPool.load(mContext.getAssets().openFd(path), 0);
		} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);
		}

		return soundId;
	}

	@TargetApi(8)
	private void initData() {
		mSoundIdStreamIdMap = new SparseIntArray();
		mSoundIdIsloopMap = new SparseBooleanArray();
		// Allows up to 15 simultaneous streams on the music audio stream.
		mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT,
				AudioManager.STREAM_MUSIC, SOUND_QUALITY);
		mPathSoundIDMap = new HashMap<String, Integer>();
		mSoundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {

						// A sample with no stored flag was only preloaded and is not played; the
						// flag is removed so it is used only one time.
						int flagIndex = mSoundIdIsloopMap.indexOfKey(sampleId);
						if (flagIndex < 0)
							return;
						boolean bIsloop = mSoundIdIsloopMap.valueAt(flagIndex);
						mSoundIdIsloopMap.delete(sampleId);
						// Uses the volume current when loading completes, not the volume at the
						// time playEffect was called.
						int rtnStreamID = soundPool.play(sampleId,
								mLeftVolume, mRightVolume, SOUND_PRIORITY,
								(bIsloop ? -1 : 0), SOUND_RATE);
						mSoundIdStreamIdMap.put(sampleId, rtnStreamID);
					}
				});
		mLeftVolume = 15.0f;
		mRightVolume = 15.0f;
	}

}
