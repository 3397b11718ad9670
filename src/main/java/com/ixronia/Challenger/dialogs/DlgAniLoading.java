/*
 * Shows a loading indicator inside a given RelativeLayout: a circle image spinning forever, plus a
 * 14-frame image sequence advanced by a Handler every 170 ms. Show inflates the view, starts both
 * animations and attaches the view. Close stops the cycle, drops the cached frames, calls
 * UnloadAll on the helper, and detaches and hides the view. Frames are loaded lazily into mBuff,
 * so a shown cycle only loads each frame once.
 */
package com.ixronia.Challenger.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;

public class DlgAniLoading
{
	// Load Helper
	private DlgUtil.DlgBMHelper mBMHelper = new DlgUtil.DlgBMHelper();
	
	// Loading Frames
	private ArrayList<Drawable> mBuff = new ArrayList<Drawable>();
	/**
	 * Returns the cached frame for index, loading it on first request. Index must be 0 to 13
	 * because the list holds exactly 14 slots; after Close clears the list, the next call refills
	 * it with 14 nulls.
	 */
	private Drawable loadRob(final int index)
	{
		Drawable draw = null;
		if (mBuff != null)
		{
			if (mBuff.size() == 0)
			{
				for (int i = 0; i < 14; i ++)
					mBuff.add(null);
			}
			if (mBuff.get(index) == null)
			{
				switch(index)
				{
				case 0: mBuff.set(index, mBMHelper.LoadBMDrawable(R.drawable.wait_animation_1)); break;
				case 1: mBuff.set(index, mBMHelper.LoadBMDrawable(R.drawable.wait_animation_2)); break;
				case 2: mBuff.set(index, mBMHelper.LoadBMDrawable(R.drawable.wait_animation_3)); break;
				case 3: mBuff.set(index, mBMHelper.LoadBMDrawable(R.drawable.wait_animation_4)); break;
				case 4: mBuff.set(index, mBMHelper.LoadBMDrawable(R.drawable.wait_animation_5)); break;
				case 5: mBuff.set(index, mBMHelper.LoadBMDrawable(R.drawable.wait_animation_6)); break;
				case 6: mBuff.set(index, mBMHelper.LoadBMDrawable(R.drawable.wait_animation_7)); break;
				case 7: mBuff.set(index, mBMHelper.LoadBMDrawable(R.drawable.wait_animation_8)); break;
				case 8: mBuff.set(index, mBMHelper.LoadBMDrawable(R.drawable.wait_animation_9)); break;
				case 9: mBuff.set(index, mBMHelper.LoadBMDrawable(R.drawable.wait_animation_10)); break;
				case 10: mBuff.set(index, mBMHelper.LoadBMDrawable(R.drawable.wait_animation_11)); break;
				case 11: mBuff.set(index, mBMHelper.LoadBMDrawable(R.drawable.wait_animation_12)); break;
				case 12: mBuff.set(index, mBMHelper.LoadBMDrawable(R.drawable.wait_animation_13)); break;
				case 13: mBuff.set(index, mBMHelper.LoadBMDrawable(R.drawable.wait_animation_14)); break;
				default: mBuff.set(index, mBMHelper.LoadBMDrawable(R.drawable.wait_animation_1)); break;
				}
			}
			draw = mBuff.get(index);
		}
		return draw;
	}
	
	// Run Animation And Show Image
	private boolean mRunning = false;
	private Handler mHandler = null;
	private Runnable mRunnable = null;
	private ImageView mCircle = null;
	private ImageView mRob = null;
	
	// Parent
	private RelativeLayout mParent = null;
	private View mView = null;
	
	public void Show(final Context context, final RelativeLayout parent)
	{
		// Calling Close first means a second Show detaches the previous view and cancels its
		// pending tick instead of stacking two cycles.
		Close();
		AppUtils.gc();
		
		if (context != null && parent != null)
		{
			if (mHandler == null)
				mHandler = new Handler();
			if (mRunnable == null)
			{
				mRunnable = new Runnable()
				{
					// The counter lives in the runnable, which is created once, so a new Show
					// resumes from the last frame index rather than from zero.
					int _i = 0;
					
					public void run()
					{
						if (DlgAniLoading.this != null && mRob != null)
						{
							if (mRunning)
							{
								// For example, 13 becomes 14 and wraps to 0. The first tick shows
								// frame 1, since Show already set frame 0.
								if (++_i >= 14)
									_i = 0;
								mRob.setImageDrawable(loadRob(_i));
								
								mHandler.postDelayed(this, 1700L / 10L);
							}
							else
							{
								mRob.setImageDrawable(null);
							}
						}
					}
				};
			}
			if (mBMHelper == null)
				mBMHelper = new DlgUtil.DlgBMHelper();
			if (mBuff == null)
				mBuff = new ArrayList<Drawable>();
			
			// Inflated without a root; the view is attached to the parent explicitly below.
			mView = LayoutInflater.from(context).inflate(R.layout.dlg_ani_loading, null);
			
			// Rotates about the image's own centre, one full linear turn per 1000 ms, repeating
			// without end.
			RotateAnimation _anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			_anim.setRepeatCount(RotateAnimation.INFINITE);
			_anim.setInterpolator(new LinearInterpolator());
			_anim.setDuration(1000);
			mCircle = (ImageView)mView.findViewById(R.id.iv_circle);
			mCircle.setImageDrawable(mBMHelper.LoadBMDrawable(R.drawable.wait_loadding));
			mCircle.setAnimation(_anim);
			
			mRob = (ImageView)mView.findViewById(R.id.iv_rob);
			mRob.setImageDrawable(loadRob(0));
			
			mRunning = true;
			// 1700 / 10 gives 170 ms between frames.
			mHandler.postDelayed(mRunnable, 1700L / 10L);
		
			mParent = parent;
			mParent.addView(mView);
			mParent.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The flag is cleared and callbacks are removed before views are released, so no queued tick
	 * reaches the frame view afterwards. Calling Close again is harmless because every step checks
	 * for null.
	 */
	public void Close()
	{
		mRunning = false;
		if (mHandler != null && mRunnable != null)
			mHandler.removeCallbacks(mRunnable);
		
		mRob = null;
		if (mCircle != null)
		{
			mCircle.clearAnimation();
			mCircle = null;
		}
		if (mBuff != null)
			mBuff.clear();
		if (mBMHelper != null)
			mBMHelper.UnloadAll();
		
		if (mView != null)
		{
			mView.setVisibility(View.GONE);
			if (mParent != null)
			{
				mParent.setVisibility(View.GONE);
				// The parent itself is hidden as well, so it stays GONE until the next Show sets
				// it visible.
				mParent.removeView(mView);
			}
		}
		mParent = null;
		mView = null;
	}
}
