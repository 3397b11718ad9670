/*
 * Opens the world flower board from the entrance and checks its five rows. Each row carries a
 * name, a score with its unit and a one-based place. The test also checks that the week's
 * remaining time appears and that the reward rule popup shows this board's own rule instead of the
 * empty-rule text.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A leaderboard list (the world flower board) with its rows, the week's remaining time and the reward rule popup. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTestList
{
	@Test
	public void theWorldFlowerBoardListsItsRowsAndShowsItsRewardRule() {
		AppDriver.toMain(AppDriver.ME);
		AppDriver.click("btn_leaderboard");
		// Waits for the flower page to show a loaded world place before clicking its entrance.
		assertTrue(AppDriver.until(() -> LeaderboardTest.page(0) != null
				&& LeaderboardTest.place(LeaderboardTest.page(0), "myposition_allboard").startsWith("第"), 15000));
		LeaderboardTest.page(0).findViewById(AppDriver.id("enterAllBoard")).performClick();
		// Rows up to index 3 are read below, so more than three rows must be laid out.
		assertTrue(AppDriver.until(() -> AppDriver.find("lv_leaderboard") != null && ((ListView) AppDriver.find("lv_leaderboard")).getChildCount() > 3, 15000));
		assertEquals("本周世界人气榜", AppDriver.text("tv_dlg_title"));
		ListView lv = (ListView) AppDriver.find("lv_leaderboard");
		assertEquals(5, lv.getAdapter().getCount());
		assertEquals("路人甲", LeaderboardTest.place(lv.getChildAt(0), "tv_player_name"));
		assertEquals("20人气", LeaderboardTest.place(lv.getChildAt(0), "tv_player_score"));
		// The position column is one-based, so row 0 shows 1 and row 3 shows 4.
		assertEquals("1", LeaderboardTest.place(lv.getChildAt(0), "tv_position"));
		assertEquals("答题王", LeaderboardTest.place(lv.getChildAt(3), "tv_player_name"));
		assertEquals("4", LeaderboardTest.place(lv.getChildAt(3), "tv_position"));
		// The remaining time fills in separately from the rows, so it gets its own wait.
		assertTrue("time left", AppDriver.until(() -> !AppDriver.text("tv_rest_time").isEmpty(), 15000));

		AppDriver.click("reward_rule_button");
		// The popup's text is read straight after the click, with no wait.
		String rule = AppDriver.texts();
		assertTrue(rule, rule.contains("本周世界人气榜奖励规则") && rule.contains("3000金币"));
		assertTrue(rule.contains("人气来自好友送的礼物，每周一重新计算。"));
		// The fallback text would mean the board's rule was not found.
		assertFalse(rule.contains("暂无奖励规则"));
	}
}
