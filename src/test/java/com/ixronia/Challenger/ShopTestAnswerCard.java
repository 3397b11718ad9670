/*
 * From the shop's answer-card screen, picks the second friend in the friend grid and starts. The
 * test waits for the PK screen naming that friend and for the HP stored on the server to drop.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Earning answer cards by picking a QQ friend from the shop's answer-card screen starts a PK with that friend. */
@RunWith(RobolectricTestRunner.class)
public class ShopTestAnswerCard
{
	@Test
	public void pickingAQqFriendStartsAPkWithThatFriend() {
		AppDriver.toMain(AppDriver.ME); // HP 40, friends 小明 and 老王 free to PK
		AppDriver.click("btn_shop");
		AppDriver.click("btn_get_answer_card");
		assertTrue(AppDriver.until(() -> AppDriver.texts().contains("怎样领取题币？"), 15000)); // the rules come first
		AppDriver.click("get_answer_card_pk_qq_friend_btn");
		assertTrue(AppDriver.until(() -> AppDriver.texts().contains("老王"), 15000));
		ViewGroup grid = (ViewGroup) AppDriver.find("gv_get_answer_card");
		// The grid holds the two friends and then a tile for more friends, so child 1 is the
		// second friend.
		assertEquals("小明, 老王 and 更多QQ好友", 3, grid.getChildCount());
		grid.getChildAt(1).findViewById(AppDriver.id("pk_player_head_frame")).performClick();
		AppDriver.idle(200);

		AppDriver.click("get_answer_card_fast_start_btn");
		assertTrue("PK with 老王", AppDriver.until(() -> AppDriver.texts().contains("VS") && AppDriver.texts().contains("老王"), 20000));
		int[] hp = new int[1];
		// The result of until is not checked, so the assertion after it is the real check: 40 - 34
		// = 6 HP taken by the start.
		AppDriver.until(() -> { AppDriver.serverPlayer(AppDriver.ME, p -> hp[0] = p.getInt("t")); return hp[0] == 34; }, 10000);
		assertEquals(34, hp[0]);
	}
}
