/*
 * Robolectric tests that sign in against the local GameServer and open the activity centre from
 * the main screen. They check its three rows, the daily challenge's results and ranking, and the
 * talent show's master board. Every test goes through openCentre, which calls AppDriver.toMain,
 * and row and in find a row's views by activity title and id name; the other activity test classes
 * reuse these helpers. Server state is seeded or read with AppDriver.serverPlayer, and tearDown
 * backs out of open windows before closing every activity.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixronia.Challenger.type.PKActivityConfig.PKActivityInfo;

/** The activity centre, its results, its ranking and the master board. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest
{
	/** Closes the dialogs the test left open as the user would, so the next method starts from the main screen. */
	@After
	public void tearDown() {
		// Presses back at most six times while the top window is not the current activity's own
		// decor view, that is, while a dialog or popup covers it; the bound stops a window that
		// ignores back from looping forever.
		for (int i = 0; i < 6 && AppDriver.current() != null && AppDriver.top() != AppDriver.current().getWindow().getDecorView(); i++)
			AppDriver.back();
		AppDriver.closeAll();
	}

	/** The activity centre's row with this title, scrolled into view. */
	static View row(String title) {
		ListView lv = (ListView) AppDriver.find("lv_activities");
		for (int i = 0; i < lv.getCount(); i++) {
			if (!title.equals(((PKActivityInfo) lv.getItemAtPosition(i)).name)) continue;
			// A row outside the visible range has no child view, so selecting it and idling lets
			// the list lay it out before getChildAt.
			if (i < lv.getFirstVisiblePosition() || i > lv.getLastVisiblePosition()) {
				lv.setSelection(i);
				AppDriver.idle(100);
			}
			// ListView children are indexed from the first visible position, so position 5 with
			// first visible 3 is child 2.
			return lv.getChildAt(i - lv.getFirstVisiblePosition());
		}
		throw new AssertionError("no activity row " + title);
	}

	static View in(View row, String name) {
		return row.findViewById(AppDriver.id(name));
	}

	/** Signs in and opens the activity centre from the main screen's button. */
	static void openCentre(String openid) {
		AppDriver.toMain(openid);
		AppDriver.click("btn_active");
		// toMain only waits for the main screen; the centre opens after the click, so this waits
		// up to three seconds for its list.
		assertTrue("activity centre shown", AppDriver.until(() -> AppDriver.find("lv_activities") != null, 3000));
	}

	@Test
	public void centreListsTheOpenActivitiesAndFoldsTheirDetails() {
		openCentre(AppDriver.ME);
		assertEquals(3, ((ListView) AppDriver.find("lv_activities")).getCount());
		for (String title : new String[] { "每日挑战", "达人挑战", "闯关考试" }) {
			View r = row(title);
			assertEquals("开放时间：00:00 ~ 23:59", ((TextView) in(r, "tv_time")).getText().toString());
			assertTrue(title + " open", in(r, "btn_go").isEnabled() && in(r, "detail_area").isShown());
		}
		// only the daily challenge has results and a ranking
		assertTrue(in(row("每日挑战"), "btn_check_result").isShown() && in(row("每日挑战"), "btn_leaderboard").isShown());
		assertFalse(in(row("达人挑战"), "buttons_area").isShown());
		assertFalse(in(row("闯关考试"), "buttons_area").isShown());

		in(row("每日挑战"), "detail_btn").performClick();
		assertFalse("details folded", in(row("每日挑战"), "detail_area").isShown());
		in(row("每日挑战"), "detail_btn").performClick();
		assertEquals("每天不限次数，取最高分排名", ((TextView) in(row("每日挑战"), "tv_detail_info")).getText().toString());

		AppDriver.click("btn_close");
		assertTrue("back on the main screen", AppDriver.find("lv_activities") == null && AppDriver.find("btn_active") != null);
	}

	@Test
	public void resultsShowTheDailyRecordsAndCollectingPaysTheWin() throws Exception {
		openCentre(AppDriver.ME);
		in(row("每日挑战"), "btn_check_result").performClick();
		assertTrue(AppDriver.until(() -> AppDriver.texts().contains("1800 VS 1500"), 3000));
		String t = AppDriver.texts();
		assertTrue(t, t.contains("每日挑战 结果") && t.contains("你赢了"));
		// A one-element array lets the lambda store the coin count read from the server before the
		// reward is collected.
		final int[] coins = new int[1];
		AppDriver.serverPlayer(AppDriver.ME, p -> coins[0] = p.getInt("c"));

		AppDriver.inRow("1800 VS 1500", "btn_get_reward").performClick();
		assertTrue("the game's result", AppDriver.until(() -> AppDriver.texts().contains("对战结果"), 3000));
		t = AppDriver.texts();
		// AppDriver.texts gives one text per line, so a label and its value are joined by a
		// newline in the expected string.
		assertTrue(t, t.contains("老王\n1500") && t.contains("本局收获\n金币\n+\n100"));
		AppDriver.serverPlayer(AppDriver.ME, p -> assertEquals("a win pays 100 coins", coins[0] + 100, p.getInt("c")));
		AppDriver.back();
		assertFalse("the collected record left the list", AppDriver.texts().contains("1800 VS 1500"));
	}

	@Test
	public void rankingListsTheDailyBestScoresWithMineMarked() throws Exception {
		openCentre(AppDriver.ME);
		// Scores are set on the server after the centre is open but before the ranking is
		// requested, so the list is built from them.
		AppDriver.serverPlayer("OPENID_B", p -> p.put("ds", 2500));
		AppDriver.serverPlayer(AppDriver.ME, p -> p.put("ds", 1800));
		in(row("每日挑战"), "btn_leaderboard").performClick();
		assertTrue(AppDriver.until(() -> AppDriver.find("activity_rank_list") != null
				&& ((ListView) AppDriver.find("activity_rank_list")).getChildCount() > 0, 3000));
		assertTrue(AppDriver.texts().contains("每日挑战 排行榜"));
		ListView lv = (ListView) AppDriver.find("activity_rank_list");
		View first = lv.getChildAt(0), second = lv.getChildAt(1);
		assertEquals("1", ((TextView) in(first, "tv_position")).getText().toString());
		assertEquals("小红", ((TextView) in(first, "tv_player_name")).getText().toString());
		assertEquals("2500", ((TextView) in(first, "tv_player_score")).getText().toString());
		assertEquals("答题王", ((TextView) in(second, "tv_player_name")).getText().toString());
		// The second row is the signed-in player's own, told apart by its highlighted background
		// resource.
		assertEquals(com.ixronia.ChallengerTX.R.drawable.shop_goods_item_bg_hi,
				org.robolectric.Shadows.shadowOf(in(second, "item_bg").getBackground()).getCreatedFromResId());
	}

	@Test
	public void masterBoardExplainsTheTalentTitlesAndClosesBackToTheTalentShow() {
		openCentre(AppDriver.ME);
		in(row("达人挑战"), "btn_go").performClick();
		assertTrue(AppDriver.until(() -> AppDriver.texts().contains("达人点数："), 3000));
		AppDriver.click("btn_specialshow_board");
		String t = AppDriver.texts();
		assertTrue(t, t.startsWith("达人榜") && t.contains("达人称号") && t.contains("兴趣达人：每次挑战消耗30点体力。"));
		AppDriver.click("btn_close");
		assertTrue(AppDriver.texts().contains("达人点数："));
	}
}
