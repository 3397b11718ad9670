/*
 * Opens the leaderboard entrance and reads my world and friend places from its two pager pages.
 * Page 0 holds the flower board and page 1 the rich board. It then opens the friend rich board and
 * checks its title, its length and its first rows. The page and place helpers are static because
 * the other leaderboard test classes reuse them.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The leaderboard entrance shows my world and friend places on the flower and the rich page, and opens their boards. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest
{
	/** The entrance page at a pager position (0 flower, 1 rich). */
	static View page(int position) {
		ViewPager vp = (ViewPager) AppDriver.find("viewpager");
		// A child's index need not match its page position, so each page is found by its left
		// edge. Page n starts at n times the pager width, so on a 1080-pixel pager page 1 sits at
		// 1080.
		for (int i = 0; i < vp.getChildCount(); i++)
			if (vp.getChildAt(i).getLeft() == position * vp.getWidth()) return vp.getChildAt(i);
		// Null until the pager has laid that page out, which is why callers poll through until.
		return null;
	}

	/**
	 * Reads a TextView's text by resource name inside a page or a list row. The cast fails if the
	 * id names another kind of view.
	 */
	static String place(View in, String id) {
		return ((TextView) in.findViewById(AppDriver.id(id))).getText().toString();
	}

	@Test
	public void theEntranceShowsMyPlacesOnBothBoardsAndOpensTheFriendBoard() {
		AppDriver.toMain(AppDriver.ME);
		AppDriver.click("btn_leaderboard");
		// A place beginning with 第 on the rich page shows that the board data has arrived. Once it
		// has, page 0 is read without waiting.
		assertTrue(AppDriver.until(() -> page(1) != null && place(page(1), "myposition_friendboard").startsWith("第"), 15000));
		assertEquals("第4名", place(page(0), "myposition_allboard"));
		assertEquals("第3名", place(page(0), "myposition_friendboard"));
		assertEquals("本周最好名次：4", place(page(0), "best_position"));
		assertEquals("第3名", place(page(1), "myposition_allboard"));
		assertEquals("第2名", place(page(1), "myposition_friendboard"));

		page(1).findViewById(AppDriver.id("enterFriendBoard")).performClick();
		// More than one laid-out child means the rows have been filled. The adapter count below
		// checks the full length, including rows not yet laid out.
		assertTrue(AppDriver.until(() -> AppDriver.find("lv_leaderboard") != null && ((ListView) AppDriver.find("lv_leaderboard")).getChildCount() > 1, 15000));
		assertEquals("本周好友财富榜", AppDriver.text("tv_dlg_title"));
		ListView lv = (ListView) AppDriver.find("lv_leaderboard");
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("小明", place(lv.getChildAt(0), "tv_player_name"));
		assertEquals("送出20礼币", place(lv.getChildAt(0), "tv_player_score"));
		assertEquals("答题王", place(lv.getChildAt(1), "tv_player_name"));
	}
}
