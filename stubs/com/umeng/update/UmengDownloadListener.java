// Stand-in for Umeng's UmengDownloadListener: the update-download callback (never called here).
package com.umeng.update;

public interface UmengDownloadListener {
	void OnDownloadEnd(int result);
}
