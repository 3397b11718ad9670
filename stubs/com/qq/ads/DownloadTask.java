// Stand-in for the ad SDK's DownloadTask: the state of one app download; nothing is downloaded in this build.
package com.qq.ads;

import android.net.Uri;

public class DownloadTask {
	private static long nextId = 1;

	private final Long id;
	private boolean finished;
	private boolean paused;
	private boolean showNotification;

	public DownloadTask(DownloadHandler handler, Uri uri) {
		synchronized (DownloadTask.class) {
			id = Long.valueOf(nextId++);
		}
	}

	public Long getId() {
		return id;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void setShowNotification(boolean show) {
		showNotification = show;
	}
}
