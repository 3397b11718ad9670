/*
 * Receives broadcasts from the Baidu push service and turns them into either an in-app tip or a
 * status-bar notification. onReceive branches on the action. A MESSAGE broadcast carries a Base64
 * "message_string", which is decoded and passed to handleMessage. A RECEIVE broadcast carries a
 * JSON reply whose response_params.user_id is saved as BD_UID under "application_persist".
 * handleMessage checks the push preference and parses the payload, then uses IsAppActive to choose
 * between refreshing the running game with a tip and posting a notification through addAppNotify.
 */
package com.ixronia.Challenger.Controller;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.util.Base64;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.util.TipManager;
import com.ixronia.ChallengerTX.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {

	public static final String TAG = PushMessageReceiver.class.getSimpleName();
	AlertDialog.Builder builder;

	/**
	 * Only the single most recent task is asked for, so the app counts as active only when one of
	 * its activities is the top activity of that task. A null list or a null task entry yields
	 * false.
	 */
	public boolean IsAppActive(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> app_info = am.getRunningTasks(1);
		if (app_info == null) {
			return false;
		} else {
			ActivityManager.RunningTaskInfo info = app_info.get(0);
			if (info == null) {
				return false;
			}
			if (context.getPackageName().equals(
					info.topActivity.getPackageName())) {
				// 应用在前台
				return true;
			} else {
				return false;
			}

		}
	}

	/**
	 * The notification reopens the app through its launcher entry, the Splash activity, and
	 * carries a "push" extra of 1 so the launched screen can tell it came from a notification.
	 */
	public static void addAppNotify(final Context context, String Title,
			String text) {

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(context.NOTIFICATION_SERVICE);

		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.tickerText = text;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.audioStreamType = -1;
		// FLAG_AUTO_CANCEL removes the notification as soon as the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtra("push", 1);
		intent.addCategory(Intent.CATEGORY_LAUNCHER); // 类别：在 launcher 上显示应用
		String sPackName = context.getPackageName();
		intent.setComponent(new ComponentName(sPackName,
				"com.ixronia.Challenger.Splash")); // 设置启动组件
		// NEW_TASK is required because a receiver context is not an activity. Together with
		// ACTION_MAIN and the launcher category, the tap then behaves like a launch from the home
		// screen and brings any existing task forward.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		// FLAG_ONE_SHOT lets this pending intent fire only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_ONE_SHOT);
		notification.setLatestEventInfo(context, Title, text, pendingIntent);
		// The fixed id 2 makes each new push replace the previous notification instead of stacking
		// another one.
		notificationManager.notify(2, notification);

	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Broadcasts that lack an action or extras are ignored.
		if (intent == null || intent.getAction() == null
				|| intent.getExtras() == null) {

		} else {
			if (intent.getAction().equals(
					"com.baidu.android.pushservice.action.MESSAGE")) {

				String sMsg = "";
				String intent_sMsg = intent.getExtras().getString(
						"message_string");

				if (intent_sMsg != null) {
					// Flag 0 is Base64.DEFAULT. The decoded bytes become a String using the
					// platform default charset.
					byte[] bas = android.util.Base64.decode(intent_sMsg
							.getBytes(), 0);
					sMsg = new String(bas);
					handleMessage(context, sMsg);
				}
			} else if (intent.getAction().equals(
					"com.baidu.android.pushservice.action.RECEIVE")) {
				// The bind reply arrives as raw bytes, and only text that mentions user_id is
				// parsed.
				String content = new String(intent
						.getByteArrayExtra("content"));

				if (content != null && content.contains("user_id")) {
					// Any parse failure, such as a missing response_params or user_id, is
					// swallowed, and nothing is stored.
					try {
						JSONObject jObj = new JSONObject(content);
						if (jObj != null) {

							JSONObject jsonObjResponse = jObj
									.getJSONObject("response_params");
							if (jsonObjResponse != null) {
								String bd_uid = jsonObjResponse
										.getString("user_id");
								if (bd_uid != null && bd_uid.length() > 0) {
									AppUtils.instance().saveSharedString(
											"application_persist",
											"BD_UID", bd_uid);
								}
							}

						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

	private void handleMessage(final Context context, String sMSG) {
		if (sMSG == null || context == null) {
			return;
		}

		SharedPreferences prefs = context.getSharedPreferences(context
				.getString(R.string.preferences_key),
				context.MODE_PRIVATE);
		// Push display defaults to on when the preference was never set. When it is off, the
		// message is dropped before it is parsed.
		boolean bVoice = prefs.getBoolean(
				context.getString(R.string.preferences_push_key), true);

		if (!bVoice) {
			return;
		}

		String sMsg = null;
		String title = null;
		try {
			JSONObject jObj = new JSONObject(sMSG);
			if (jObj != null) {

				// "t" chooses the message kind. "pk" uses the fixed default title, and "notice"
				// supplies its own "title". Any other type leaves sMsg null, so nothing is shown.
				// A missing "t", "msg" or "title" key throws JSONException, which is logged, and
				// the message is dropped.
				String sType = jObj.getString("t");
				if (sType != null) {
					if (sType.equals("pk")) {
						sMsg = jObj.getString("msg");
						title = "答题王新消息";
					} else if (sType.equals("notice")) {
						sMsg = jObj.getString("msg");
						title = jObj.getString("title");
					}
				}

			}

			if (sMsg != null) {
				// An empty notice title falls back to the same default title that "pk" uses.
				if (null == title || title.length() == 0)
					title = "答题王新消息";
				if (IsAppActive(context)) {
					Challenger.Refresh();
					TipManager.ShowRelease(context, sMsg);
				} else {
					Time time = new Time();
					time.setToNow();

					// Notifications are posted only from 8:00 through 22:59 local time. For
					// example, a push at 23:15 has hour 23 and is discarded with no retry.
					if (time.hour >= 8 && time.hour < 23) {
						addAppNotify(context, title, sMsg);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
