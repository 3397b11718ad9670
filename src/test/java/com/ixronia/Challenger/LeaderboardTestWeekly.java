/*
 * Drives the app from the main screen into the leaderboard, opens the signed-in player's weekly
 * summary from their own row, then follows that summary's button to last week's boards. Before
 * each step reads a view, AppDriver.until polls for that view with a timeout. Row and page lookups
 * go through LeaderboardTest.page and LeaderboardTest.place.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My own leaderboard row opens the weekly summary, whose button opens last week's leaderboards. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTestWeekly
{
	@Test
	public void myRowOpensTheWeeklySummaryAndItOpensLastWeeksBoards() {
		AppDriver.toMain(AppDriver.ME);
		AppDriver.click("btn_leaderboard");
		// Waits up to 15 seconds until page 0 exists and its own-position label starts with 第, so
		// the click below reaches a filled page.
		assertTrue(AppDriver.until(() -> LeaderboardTest.page(0) != null
				&& LeaderboardTest.place(LeaderboardTest.page(0), "myposition_allboard").startsWith("第"), 15000));
		LeaderboardTest.page(0).findViewById(AppDriver.id("enterAllBoard")).performClick();
		// More than three rows are needed because row 3 is read and clicked next.
		assertTrue(AppDriver.until(() -> AppDriver.find("lv_leaderboard") != null && ((ListView) AppDriver.find("lv_leaderboard")).getChildCount() > 3, 15000));
		ListView lv = (ListView) AppDriver.find("lv_leaderboard");
		// Row 3 must be the signed-in player, whose name 答题王 is also what MainScreenSessionTest
		// expects for AppDriver.ME.
		assertEquals("答题王", LeaderboardTest.place(lv.getChildAt(3), "tv_player_name"));
		lv.getChildAt(3).findViewById(AppDriver.id("btn_do_something")).performClick();

		assertTrue(AppDriver.until(() -> AppDriver.find("tv_week_score") != null, 15000));
		// The total is expected with the separator after the first digit, as 1,5800, not as
		// 15,800.
		assertEquals("1,5800", AppDriver.text("tv_total_score"));
		assertEquals("4200", AppDriver.text("tv_week_score"));
		assertEquals("5局", AppDriver.text("tv_win_score"));
		assertEquals("3局", AppDriver.text("tv_lose_score"));
		assertTrue(AppDriver.until(() -> AppDriver.texts().contains("小明\n小红\n"), 5000)); // the grid fills at its first layout
		android.widget.GridView met = (android.widget.GridView) AppDriver.find("gv_pk_list");
		assertEquals(2, met.getChildCount());
		View second = met.getChildAt(1);
		// The second cell must start at or right of the first cell's right edge, end inside the
		// grid, and have a head image wider than zero, so both entries show side by side and
		// unclipped.
		assertTrue("heads and names side by side, in full", second.getLeft() >= met.getChildAt(0).getRight()
				&& met.getWidth() >= second.getRight() && second.findViewById(AppDriver.id("pk_player_head")).getWidth() > 0);

		AppDriver.click("last_week_leaderboard_btn");
		// On last week's page the own-position label is INVISIBLE, not GONE, because the signed-in
		// player has no place there.
		assertTrue(AppDriver.until(() -> LeaderboardTest.page(0) != null
				&& LeaderboardTest.page(0).findViewById(AppDriver.id("myposition_allboard")).getVisibility() == View.INVISIBLE, 15000));
		LeaderboardTest.page(0).findViewById(AppDriver.id("enterAllBoard")).performClick();
		assertTrue(AppDriver.until(() -> "上周世界人气榜".equals(AppDriver.text("tv_dlg_title"))
				&& ((ListView) AppDriver.find("lv_leaderboard")).getChildCount() > 3, 15000));
		lv = (ListView) AppDriver.find("lv_leaderboard");
		// The adapter counts four entries, none of them AppDriver.ME.
		assertEquals("last week, without me", 4, lv.getAdapter().getCount());
		assertEquals("小明", LeaderboardTest.place(lv.getChildAt(1), "tv_player_name"));
		assertEquals("12人气", LeaderboardTest.place(lv.getChildAt(1), "tv_player_score"));
	}
}
