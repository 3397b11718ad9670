/*
 * Signs in through AppDriver and checks the main screen: the header, the turn lists, the hub's
 * buttons and badges, the wallet shown while the player area is held, the scrolling system message
 * and the double back that leaves the game. The static helpers view, text, texts and signedIn look
 * views up by resource name and wait for sign-in. The other main-screen test classes reuse them.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;

/** The main screen signed in as the stand-in's players. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest
{
	@After
	public void tearDown() {
		// Closing every activity after each test keeps an old main screen from being found by the
		// next test.
		AppDriver.closeAll();
	}

	/**
	 * Looks a view up by its resource name. It returns null when the activity's layout has no such
	 * view.
	 */
	static View view(Activity a, String name) {
		return a.findViewById(AppDriver.id(name));
	}

	/**
	 * Fails with ClassCastException if the named view is not a TextView.
	 */
	static String text(Activity a, String name) {
		return ((TextView) view(a, name)).getText().toString();
	}

	/** The texts of a view and its children, one a line. */
	static String texts(View v) {
		// Walks the tree depth first: a TextView adds its text and a newline, and a ViewGroup adds
		// its children in order. Two TextViews a and b in a row give "a\nb\n". A ListView
		// contributes only the rows it has laid out.
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/**
	 * Returns the main screen once sign-in has finished. It waits up to 20 s each for the waiting
	 * layer to go and the header name to fill, and fails the test otherwise.
	 */
	static Challenger signedIn(String openid) {
		final Challenger c = AppDriver.toMain(openid);
		assertTrue("main screen", c != null);
		assertTrue("waiting layer lifted", AppDriver.until(() -> view(c, "waiting_layer").getVisibility() == View.GONE, 20000));
		assertTrue("header filled", AppDriver.until(() -> text(c, "tv_user_name").length() > 0, 20000));
		return c;
	}

	@Test
	public void signInShowsThePlayerAndFillsTheTurnLists() {
		Challenger c = signedIn(AppDriver.ME);
		assertEquals("答题王", text(c, "tv_user_name"));
		assertEquals("3200", text(c, "tv_coin"));
		assertEquals("40/100", text(c, "tv_hp"));
		assertEquals("Lv.5", text(c, "tv_level"));
		// The level progress is shown as a percentage.
		assertEquals("50%", text(c, "tv_level_progress"));

		ListView mine = (ListView) view(c, "myturn_list");
		assertEquals(3, mine.getAdapter().getCount());
		String rows = texts(mine);
		assertTrue(rows, rows.contains("小明") && rows.contains("小红") && rows.contains("老王"));
		ListView theirs = (ListView) view(c, "theirturn_list");
		assertEquals(1, theirs.getAdapter().getCount());
		// The other list holds the games waiting on the opponent.
		assertTrue(texts(theirs).contains("路人甲"));
	}

	@Test
	public void hubShowsTheButtonsAndBadgesTheDataCallsFor() {
		Challenger c = signedIn(AppDriver.ME);
		// the config's first activity fills the reward button; no task check then
		assertEquals(View.VISIBLE, view(c, "btn_invite_reward_in_myturn").getVisibility());
		assertEquals("每天一套题，和其他玩家比高分", text(c, "tv_invite_reward_in_myturn"));
		assertEquals(View.GONE, view(c, "btn_get_reward_in_myturn").getVisibility());
		// 小明's unread chat
		assertEquals(View.VISIBLE, view(c, "iv_havenewmsg").getVisibility());
		// HP below the maximum: the countdown runs
		assertEquals(View.VISIBLE, view(c, "hp_restore_time_area").getVisibility());
		// The countdown shows two-digit minutes, either 04 or 05, and two-digit seconds.
		assertTrue(text(c, "tv_hp_restore_time").matches("0[45]:\\d\\d"));
		// three rows of my turn: no quick game, no "more"
		assertEquals(View.GONE, view(c, "btn_quick_new_game").getVisibility());
		assertEquals(View.GONE, view(c, "btn_myturn_more").getVisibility());
		assertEquals(View.VISIBLE, view(c, "btn_begin_game_with_qq_friend").getVisibility());
		assertEquals(View.VISIBLE, view(c, "functions_area").getVisibility());
		assertEquals(View.VISIBLE, view(c, "bottom_start_area").getVisibility());
		assertEquals(View.GONE, view(c, "quick_start_layer").getVisibility());
		String rows = texts(view(c, "myturn_list"));
		assertTrue(rows, rows.contains("向你发起了挑战") && rows.contains("对方已完成") && rows.contains("可取回礼币"));
	}

	@Test
	public void fullHpAndOneRowOfMyTurnShowQuickGameAndNoCountdown() {
		// OPENID_D has full HP and one game in my turn, so the quick game button shows and the
		// countdown does not.
		Challenger c = signedIn("OPENID_D");
		assertEquals("路人甲", text(c, "tv_user_name"));
		assertEquals(1, ((ListView) view(c, "myturn_list")).getAdapter().getCount());
		assertEquals(View.VISIBLE, view(c, "btn_quick_new_game").getVisibility());
		assertEquals(View.INVISIBLE, view(c, "hp_restore_time_area").getVisibility());
		// This player has no unread chat, so the new message badge stays INVISIBLE.
		assertEquals(View.INVISIBLE, view(c, "iv_havenewmsg").getVisibility());
	}

	@Test
	public void holdingThePlayerAreaShowsTheWallet() {
		Challenger c = signedIn(AppDriver.ME);
		View area = view(c, "player_info_area");
		long t = SystemClock.uptimeMillis();
		// An ACTION_DOWN at (5, 5) inside the area shows the wallet while it is held, and the
		// ACTION_UP 500 ms later hides it.
		area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.VISIBLE, view(c, "float_info_layer").getVisibility());
		// The wallet lines are joined with \r\n.
		assertEquals("礼币: 30\r\n题币: 5", text(c, "tv_info1"));
		assertEquals("金手指: 3\r\n橡皮擦: 2", text(c, "tv_info2"));
		// The time is shown as hh:mm:ss.
		assertTrue(text(c, "tv_time").matches("\\d\\d:\\d\\d:\\d\\d"));
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.GONE, view(c, "float_info_layer").getVisibility());
	}

	@Test
	public void aNewSystemMessageScrollsAcrossTheMainScreen() throws Exception {
		final Challenger c = signedIn(AppDriver.ME);
		assertTrue(view(c, "tv_msg").getVisibility() != View.VISIBLE);
		// The message is added after sign-in, so the screen shows it only once it reloads the user
		// info.
		GameServer.systemMessage("今晚八点题库更新");
		// back from the settings screen the main screen reloads the user info
		AppDriver.click("btn_setting");
		AppDriver.idle(500);
		AppDriver.back();
		assertTrue(AppDriver.until(() -> view(c, "tv_msg").getVisibility() == View.VISIBLE, 20000));
		assertEquals("今晚八点题库更新", text(c, "tv_msg"));
	}

	@Test
	public void backTwiceLeavesTheGame() {
		final Challenger c = signedIn(AppDriver.ME);
		AppDriver.back();
		// The first back only shows the Retry_exit toast and keeps the activity running.
		assertTrue(AppDriver.until(() -> c.getString(com.ixronia.ChallengerTX.R.string.Retry_exit).equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertTrue(!c.isFinishing());
		AppDriver.back();
		assertTrue(c.isFinishing());
		// The second back finishes the activity and kills the process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
