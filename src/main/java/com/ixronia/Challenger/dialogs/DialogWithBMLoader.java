/*
 * Wraps an Android Dialog so that any number of dismiss listeners can be registered instead of
 * one. When the dialog is dismissed, the listeners run in registration order, then the shared
 * bitmap helper's UnloadAll is called, then AppUtils.gc.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;

public class DialogWithBMLoader extends Dialog
{
	protected DlgUtil.DlgBMHelper mBMHelper = new DlgUtil.DlgBMHelper();
	
	private ArrayList<OnDismissListener> mOnDismissListenerArray = null;

	/**
	 * Appends the listener instead of replacing it; a null listener is ignored, and the list is
	 * created on first use.
	 */
	@Override
	public void setOnDismissListener(OnDismissListener listener)
	{
		if (listener != null) {
			if (mOnDismissListenerArray == null)
				mOnDismissListenerArray = new ArrayList<OnDismissListener>();
			mOnDismissListenerArray.add(listener);
		}
	}
	
	public DialogWithBMLoader(Context context)
	{
		super(context, R.style.NobackDialog);
		
		// Must go through super, because this class's own override only collects listeners and
		// never installs them.
		super.setOnDismissListener(new OnDismissListener()
		{
			public void onDismiss(final DialogInterface dlg)
			{
				if (mOnDismissListenerArray != null) {
					for (OnDismissListener listener:mOnDismissListenerArray) {
						listener.onDismiss(dlg);
					}
				}
				// Runs after every collected listener, so subclass listeners still see the loaded
				// helper.
				mBMHelper.UnloadAll();
				AppUtils.gc();
			}
		});
	}
}
