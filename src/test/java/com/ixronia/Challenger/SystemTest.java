/*
 * Sends push messages to the app as broadcasts and checks that their handling depends on where the
 * app stands. In front, a message toasts and refreshes the main screen; behind, it posts a
 * notification that opens Splash. At 23 h, or with push switched off in settings, it is dropped.
 * Each test sets the reported top task and the clock with device before calling push.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Push messages. */
@RunWith(RobolectricTestRunner.class)
public class SystemTest
{
	@After
	public void tearDown() {
		AppDriver.closeAll();
	}

	/** The Baidu push service hands the app a message. */
	static void push(String json) {
		Intent msg = new Intent("com.baidu.android.pushservice.action.MESSAGE");
		// The JSON travels Base64-encoded as UTF-8 under message_string; flag 0 is Base64.DEFAULT.
		msg.putExtra("message_string", android.util.Base64.encodeToString(json.getBytes(java.nio.charset.StandardCharsets.UTF_8), 0));
		RuntimeEnvironment.getApplication().sendBroadcast(msg);
		// Idles 1.5 s so the receiver's work reaches the UI before the caller asserts.
		AppDriver.idle(1500);
	}

	/** Sets the app that Android reports on top of the running tasks, and the device clock on to hour:30 of the next day. */
	private static int days = 0;

	/**
	 * days is static, so each call moves the clock one day further than the previous call.
	 */
	static void device(String topPackage, int hour) {
		android.app.ActivityManager.RunningTaskInfo top = new android.app.ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(topPackage, topPackage + ".Main");
		shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(java.util.Collections.singletonList(top));
		java.util.Calendar at = java.util.Calendar.getInstance();
		// Adding the day before setting the hour means hour 23 then hour 8 in one test gives 23:30
		// on one day and 08:30 on the next.
		at.add(java.util.Calendar.DAY_OF_MONTH, ++days);
		at.set(java.util.Calendar.HOUR_OF_DAY, hour);
		at.set(java.util.Calendar.MINUTE, 30);
		SystemClock.setCurrentTimeMillis(at.getTimeInMillis());
	}

	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void pushWithTheAppInFrontRefreshesAndToasts() {
		Challenger c = AppDriver.toMain(AppDriver.ME);
		AppDriver.serverPlayer(AppDriver.ME, p -> p.put("c", 4321));
		device(c.getPackageName(), 10);
		push("{\"t\":\"pk\",\"msg\":\"路人甲向你发起了挑战\"}");
		assertEquals("路人甲向你发起了挑战", ShadowToast.getTextOfLatestToast());
		// The coin change on the server shows only after the push triggers a refresh, so seeing
		// 4321 proves the refresh.
		assertTrue("main screen refreshed", AppDriver.until(() -> ((TextView) c.findViewById(AppDriver.id("tv_coin"))).getText().toString().contains("4321"), 5000));
		// No notification is posted while the app is in front.
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void pushWithTheAppBehindNotifiesAndOpensSplash() {
		AppDriver.toMain(AppDriver.ME);
		device("com.android.launcher", 10);
		push("{\"t\":\"notice\",\"title\":\"新活动\",\"msg\":\"周末双倍题币\"}");
		// The notification is posted under id 2.
		Notification n = shadowOf(notifications()).getNotification(2);
		assertNotNull(n);
		assertEquals("新活动", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("周末双倍题币", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Splash.class.getName(), open.getComponent().getClassName());
		// The content intent opens Splash with the extra push set to 1.
		assertEquals(1, open.getIntExtra("push", 0));
	}

	/** Flips the push check box on the settings screen and goes back to the main screen. */
	static void pushSetting() {
		AppDriver.click("btn_setting");
		AppDriver.idle(300);
		// Each call flips the setting, so two calls turn push off and then on again.
		SettingsTest.tap("消息推送");
		SettingsTest.tap("返回");
	}

	@Test
	public void pushIsDroppedWhenSwitchedOffOrAtNight() {
		AppDriver.toMain(AppDriver.ME);
		device("com.android.launcher", 23);
		push("{\"t\":\"pk\",\"msg\":\"深夜的挑战\"}");
		assertEquals("no notification from 23 h", 0, shadowOf(notifications()).size());

		// 08:30 on a later day is allowed, so the drop that follows comes only from the
		// switched-off setting.
		device("com.android.launcher", 8);
		pushSetting();
		push("{\"t\":\"pk\",\"msg\":\"关掉推送后的挑战\"}");
		assertEquals("push switched off", 0, shadowOf(notifications()).size());
		pushSetting();
		push("{\"t\":\"pk\",\"msg\":\"早上的挑战\"}");
		assertEquals("from 8 h with push on", "早上的挑战", shadowOf(notifications()).getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
