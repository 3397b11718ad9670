/*
 * Starts app downloads for /download messages and keeps one DownloadTask per package name in a
 * static synchronized map. All instances and the static lookup methods share that map. A package
 * with no task gets a new one. A package whose task has finished keeps that task and is handed to
 * the download service again. An unfinished task is restarted only when paused. Below API 9 the
 * download URL goes to a browsable VIEW intent instead.
 */
package com.qq.ads;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.util.DeviceInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * /download 处理类 url 应用下载地址 pkgname 包名 dlping 下载开始的上报
 */
public final class DownloadHandler implements UrlHandler
{
	/**
	 * Set on each handle call, so startDownloadService uses that call's controller context.
	 */
	private AdController			controller;
	/**
	 * Keyed by package name with spaces removed; it is static, so tasks persist across handler and
	 * controller instances.
	 */
	private static Map	tasks	= Collections.synchronizedMap(new HashMap());

	/**
	 * Scans linearly and compares long values, so distinct Long objects with equal values match;
	 * returns null when none match, and id must be non-null.
	 */
	public static DownloadTask findTaskById(Long id)
	{
		DownloadTask downloadTask = null;
		for (Iterator it = tasks.values().iterator(); it.hasNext();)
		{
			downloadTask = (DownloadTask) it.next();
			if (downloadTask.getId().longValue() == id.longValue())
			{
				return downloadTask;
			}
		}
		return null;
	}

	public static DownloadTask findTask(String pkgname)
	{
		return (DownloadTask) tasks.get(pkgname);
	}

	/**
	 * 是否所有的下载都结束了
	 */
	public static boolean allTasksFinished()
	{
		for (Iterator it = tasks.values().iterator(); it.hasNext();)
		{
			DownloadTask downloadTask = (DownloadTask) it.next();
			if (!downloadTask.isFinished())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * 恢复任务，显示通知条
	 */
	public static void resumeTask(String pkgName)
	{
		DownloadTask downloadTask = (DownloadTask) tasks.get(pkgName);
		downloadTask.setShowNotification(true);
		downloadTask.setPaused(false);
	}

	/**
	 * Passes the package name as the "pkgname" extra to AdService; any failure to start the
	 * service is swallowed.
	 */
	private void startDownloadService(String pkgname)
	{
		try
		{
			Intent intent = new Intent();
			intent.putExtra("pkgname", pkgname);
			intent.setClass(controller.getContext(), AdService.class);
			controller.getContext().startService(intent);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public final void handle(Uri uri, AdController controller, WebView sender)
	{
		String downloadurl = uri.getQueryParameter("url");
		String packagename = uri.getQueryParameter("pkgname");
		// A missing pkgname ends handling; spaces are then removed, so "com.a b" and "com.ab"
		// share a task.
		if (packagename == null)
		{
			return;
		}
		packagename = packagename.replace(" ", "");
		this.controller = controller;
		DownloadTask notReadyTask = (DownloadTask) tasks.get(packagename);
		// True when a task exists that is still running or paused.
		boolean notReady = (notReadyTask != null && !notReadyTask.isFinished());
		if (notReady)
		{
			if (((DownloadTask) tasks.get(packagename)).isPaused())
			{
				startDownloadService(packagename);
			}
		}
		else
		{
			// An existing finished task is kept rather than replaced.
			if (!tasks.containsKey(packagename))
			{
				tasks.put(packagename, new DownloadTask(this, uri));
			}
			// 安卓2.3以上启动AdService
			if (DeviceInfo.apiLevel >= 9)
			{
				startDownloadService(packagename);
			}
			else
			{
				// 低版本交给外部程序打开下载地址
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				i.setData(Uri.parse(downloadurl));
				// The intent is started only if some activity resolves it; otherwise nothing
				// happens.
				ResolveInfo info = controller.getAdView().getContext().getPackageManager()
						.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
				if (info != null)
				{
					controller.getContext().startActivity(i);
					String urlString = uri.getQueryParameter("dlping");
					new HttpPingThread(urlString);
				}
			}
		}
	}
}
