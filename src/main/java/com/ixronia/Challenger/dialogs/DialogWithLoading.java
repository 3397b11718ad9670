/*
 * Builds on the multi-listener dialog so that its loading animation is closed on dismiss.
 * Subclasses start and stop the animation explicitly once their layout has been set.
 */
package com.ixronia.Challenger.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

import com.ixronia.ChallengerTX.R;

public class DialogWithLoading extends DialogWithBMLoader
{
	private DlgAniLoading mLoadingAni = new DlgAniLoading();
	
	public DialogWithLoading(Context context)
	{
		super(context);
		
		// Goes through the parent's appending override, so it runs alongside other dismiss
		// listeners.
		setOnDismissListener(new OnDismissListener()
		{
			public void onDismiss(final DialogInterface dlg)
			{
				mLoadingAni.Close();
			}
		});
	}
	
	protected void StartLoadingAnimation()
	{
		RelativeLayout aniLayout = (RelativeLayout)findViewById(R.id.loading_ani);
		// Does nothing if the current content has no loading_ani view, for example before the
		// layout is set.
		if (aniLayout != null)
			mLoadingAni.Show(getContext(), aniLayout);
	}
	
	protected void StopLoadingAnimation()
	{
		mLoadingAni.Close();
	}
}
