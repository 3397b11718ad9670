/*
 * Holds three user settings (mute, push, night mode) in a shared singleton, filled from the app's
 * private SharedPreferences when init is called.
 */
package com.ixronia.Challenger.game;

import android.app.Activity;
import android.content.SharedPreferences;

import com.ixronia.ChallengerTX.R;

public class OptionManager {
	private static final OptionManager manager = new OptionManager();
	// 静音
	public boolean mutevoice = false;
	// 推送
	public boolean canpush = true;
	// 夜间模式
	public boolean nightmode = false;
	
	private SharedPreferences mPrefs = null;
	private Activity mRootActivity = null;
	
	public static OptionManager instance()
	{
		return manager;
	}

	public void init(Activity root)
	{
		mRootActivity = root;
		load();
	}
	
	public void UnInit()
	{
		save();
	}
	/**
	 * Needs init to have set the root Activity first; keys come from string resources, and missing
	 * entries fall back to mute off, push on and night mode off.
	 */
	public void load()
	{
		mPrefs = mRootActivity.getSharedPreferences(mRootActivity.getString(R.string.preferences_key), Activity.MODE_PRIVATE);
		mutevoice = mPrefs.getBoolean(mRootActivity.getString(R.string.preferences_mute_key), false);
		canpush = mPrefs.getBoolean(mRootActivity.getString(R.string.preferences_push_key), true);
		nightmode = mPrefs.getBoolean(mRootActivity.getString(R.string.preferences_night_key), false);
	}
	
	public void save()
	{
	}
}
