/*
 * Returns the Dalvik heap's private dirty memory, in kilobytes, via Debug.getMemoryInfo.
 */
package com.ixronia.Challenger;

import android.os.Debug;

public class DebugInfo {

	public static int getUsedMemory() {
		Debug.MemoryInfo mi = new Debug.MemoryInfo();
		Debug.getMemoryInfo(mi);
		return mi.dalvikPrivateDirty;
	}

}
