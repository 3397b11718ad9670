/*
 * Opens the settings screen from the main screen and works through its rows. Mute and night mode
 * are saved to preferences and followed by the main screen on return; the feedback, share and
 * about dialogs are also covered. settings signs in, checks that the background music plays, and
 * opens the screen. tap finds a row by its title in the preference list, clicks it as a touch
 * would, then lets queued work run. tearDown closes every screen, so each test starts from a fresh
 * sign-in.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronia.Challenger.Controller.PreferActivity;
import com.ixronia.Challenger.Controller.SoundManager;
import com.umeng.fb.UMFeedbackService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The settings screen opened from the main screen and its entries. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/**
	 * Set before each test, ahead of any screen starting music, so the checks on whether music
	 * plays rely on it.
	 */
	@Before
	public void setUp() {
		// the host's media decoder: every asset plays (Robolectric has none of its own)
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
	}

	@After
	public void tearDown() {
		AppDriver.closeAll();
	}

	/** Signs in, opens the settings with btn_setting and returns the settings screen. */
	static PreferActivity settings() {
		assertTrue("main screen", AppDriver.toMain(AppDriver.ME) != null);
		// Music must be playing on the main screen, or the later checks that it stops would prove
		// nothing.
		assertTrue("music on the main screen", SoundManager.instance().isBackgroundMusicPlaying());
		AppDriver.click("btn_setting");
		// The wait lets the switch to the settings screen finish before current is read.
		AppDriver.idle(700);
		assertTrue("settings shown", AppDriver.current() instanceof PreferActivity);
		return (PreferActivity) AppDriver.current();
	}

	/** Taps the settings row with this title, as the user's finger on the list would. */
	static Preference tap(String title) {
		// Rows are matched on the adapter's items rather than on drawn children, so rows off
		// screen are found too. Items that are not a Preference are skipped.
		ListView list = (ListView) AppDriver.current().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && title.equals(String.valueOf(((Preference) item).getTitle()))) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				AppDriver.idle(300);
				return (Preference) item;
			}
		}
		// Fails the test naming the missing title when no row has it.
		throw new AssertionError("no settings row " + title);
	}

	@Test
	public void muteAndNightAreKeptAndTheMainScreenFollowsThem() {
		PreferActivity p = settings();
		assertFalse("no music while the settings are shown", SoundManager.instance().isBackgroundMusicPlaying());
		// Both boxes start unchecked, so one tap each turns them on.
		assertTrue(((CheckBoxPreference) tap("静音")).isChecked());
		assertTrue(((CheckBoxPreference) tap("夜间模式")).isChecked());
		// Night mode dims the settings window itself to 0.004 straight away, not only the main
		// screen on return.
		assertEquals("settings dimmed at once", 0.004f, p.getWindow().getAttributes().screenBrightness, 0.0001f);
		SharedPreferences prefs = p.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("mute", false) && prefs.getBoolean("night", false));

		// The back row leaves the settings; the main screen is then checked to have taken up both
		// settings.
		tap("返回");
		Challenger c = (Challenger) AppDriver.current();
		assertFalse("muted: the music stays off", SoundManager.instance().isBackgroundMusicPlaying());
		assertEquals("night: main screen dimmed", 0.004f, c.getWindow().getAttributes().screenBrightness, 0.0001f);

		AppDriver.click("btn_setting");
		AppDriver.idle(700);
		// A second tap turns mute off while night mode stays on, and the music is expected back on
		// return.
		assertFalse(((CheckBoxPreference) tap("静音")).isChecked());
		tap("返回");
		assertTrue("unmuted: the music plays again", SoundManager.instance().isBackgroundMusicPlaying());
	}

	@Test
	public void feedbackIsSentWithTheUidRemarkAndAnEmptyOneIsNot() {
		settings();
		tap("意见反馈");
		AlertDialog fb = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(fb.isShowing());
		// With an empty input, sending neither records feedback nor closes the dialog.
		AppDriver.click("button1"); // 发送
		assertTrue("nothing sent", UMFeedbackService.sent.isEmpty());
		assertTrue(fb.isShowing());
		AppDriver.type("input", "希望多一些历史题");
		AppDriver.click("button1");
		assertFalse(fb.isShowing());
		assertEquals(1, UMFeedbackService.sent.size());
		// Each sent feedback is a pair of the remark and a map of extra fields, whose uid begins
		// with the signed-in id and a dot.
		assertEquals("希望多一些历史题", UMFeedbackService.sent.get(0).getKey());
		String uid = UMFeedbackService.sent.get(0).getValue().get("uid");
		assertTrue(uid, uid != null && uid.startsWith(AppDriver.ME + "."));
		assertTrue("the settings stay", AppDriver.current() instanceof PreferActivity);
	}

	@Test
	public void shareOffersSmsWeixinAndFriends() {
		settings();
		// the device has a messaging app but no WeChat
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		android.content.ComponentName sms = new android.content.ComponentName("com.android.mms", "com.android.mms.Compose");
		IntentFilter smsto = new IntentFilter(Intent.ACTION_SENDTO);
		smsto.addCategory(Intent.CATEGORY_DEFAULT);
		smsto.addDataScheme("smsto");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(sms);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(sms, smsto);

		tap("分享给好友");
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(share.isShowing());
		assertTrue(AppDriver.texts().contains("分享到"));
		AppDriver.click("share_friends_layout");
		// Two entries only show a toast and leave the dialog open: one is not yet available, the
		// other needs an app that is not installed.
		assertEquals("即将开放，敬请期待！", ShadowToast.getTextOfLatestToast());
		AppDriver.click("share_weixin");
		assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
		assertTrue("still open", share.isShowing());

		AppDriver.click("share_sysmsg_layout");
		assertFalse(share.isShowing());
		// The share's intent is the last one recorded; its data is the bare smsto: scheme and its
		// text is in sms_body.
		Intent sent = AppDriver.external.get(AppDriver.external.size() - 1).intent;
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		assertEquals("smsto:", sent.getDataString());
		assertTrue(sent.getStringExtra("sms_body").contains("http://t.cn/zHBpnwK"));
	}

	@Test
	public void aboutShowsTheVersionAndPackage() {
		settings();
		tap("关于");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		String about = ((TextView) AppDriver.find("text1")).getText().toString();
		assertTrue(about, about.contains("版本：1.0.0.0") && about.contains("包名：com.ixronia.ChallengerTX"));
		assertTrue(AppDriver.texts().contains("挑战者"));
	}
}
