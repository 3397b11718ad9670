// Stand-in for Umeng's UmengUpdateListener: the update-check callback (status 0 means an update exists).
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int status, UpdateResponse response);
}
