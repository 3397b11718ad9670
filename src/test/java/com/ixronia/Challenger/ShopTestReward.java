/*
 * Opens the daily rewards list and checks which rows can be claimed, which are already claimed,
 * and that the online-time task counts down. It then claims the login reward and checks that the
 * row turns finished, the stored coins rise, and the main screen shows the new total after the
 * list closes.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The daily rewards list tells claimable from finished tasks, and claiming one pays it and finishes it. */
@RunWith(RobolectricTestRunner.class)
public class ShopTestReward
{
	/**
	 * getChildAt counts drawn rows, so the row number matches the list position only while the
	 * list sits at its top.
	 */
	static int claimButton(ListView lv, int row) {
		return lv.getChildAt(row).findViewById(AppDriver.id("btn_get_reward")).getVisibility();
	}

	@Test
	public void claimingATaskPaysItAndShowsItFinished() {
		AppDriver.toMain(AppDriver.ME); // 3200 coins; "完成一场PK" and "新手礼包" already claimed
		AppDriver.click("btn_reward");
		assertTrue(AppDriver.until(() -> AppDriver.texts().contains("今天在线满10分钟"), 15000));
		ListView lv = (ListView) AppDriver.find("lv_reward_list");
		assertEquals(6, lv.getAdapter().getCount());
		assertEquals("今天登录游戏", ((android.widget.TextView) lv.getChildAt(0).findViewById(AppDriver.id("tv_reward_reason"))).getText().toString());
		assertEquals(View.VISIBLE, claimButton(lv, 0));
		// Rows 1 and 3 are already claimed; row 4 is the online task, which shows its timer
		// instead of a claim button.
		assertEquals(View.INVISIBLE, claimButton(lv, 1));
		assertEquals(View.INVISIBLE, claimButton(lv, 3));
		assertEquals("online task counts down", View.VISIBLE, lv.getChildAt(4).findViewById(AppDriver.id("tv_timer")).getVisibility());
		assertEquals(View.INVISIBLE, claimButton(lv, 4));

		lv.getChildAt(0).findViewById(AppDriver.id("btn_get_reward")).performClick(); // 100 coins
		assertTrue("finished", AppDriver.until(() -> claimButton((ListView) AppDriver.find("lv_reward_list"), 0) == View.INVISIBLE, 15000));
		int[] coins = new int[1];
		AppDriver.serverPlayer(AppDriver.ME, p -> coins[0] = p.getInt("c"));
		// 3200 + 100 = 3300 coins stored after the claim.
		assertEquals(3300, coins[0]);
		AppDriver.click("btn_close");
		assertTrue("main shows it", AppDriver.until(() -> "3300".equals(AppDriver.text("tv_coin")), 15000));
	}
}
