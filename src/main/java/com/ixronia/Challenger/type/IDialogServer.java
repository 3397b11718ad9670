/*
 * Callback set: refresh done, close with a Bundle, wait, and item selected by position.
 */
package com.ixronia.Challenger.type;

import android.os.Bundle;

public interface IDialogServer{
	public void RefreshComplete();
	public void Close(Bundle bundle);
	public void Wait();
	public void onItemSelected(int pos);
};
