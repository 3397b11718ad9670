/*
 * Accepts the listed challenge of the first friend and answers all nine questions right. It opens
 * the outcome from the score sheet and checks the scores, the reward and the received gift against
 * the server. It then waits out the gift animation and starts another round from the outcome.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The PK outcome and rewards (DlgAddCoin) and the gift animation, after accepting 小明's challenge. */
@RunWith(RobolectricTestRunner.class)
public class PkTestOutcome
{
	@Test
	public void winningAnAcceptedPkShowsTheRewardsAndTheReceivedGift() throws Exception {
		AppDriver.toMain(AppDriver.ME); // 小明 challenged with 1850 points and a milk tea (11 buds)
		assertTrue(AppDriver.until(() -> AppDriver.inRow("小明", "btn_do_something") != null, 20000));
		AppDriver.inRow("小明", "btn_do_something").performClick();
		PkPlay.answerRight(1);
		PkPlay.await("btn_check_result"); // the score sheet
		// With the opponent already answered, the sheet's close button leads to who won.
		assertEquals("看谁赢了", AppDriver.text("btn_close"));
		AppDriver.click("btn_close");

		assertEquals("1850", PkPlay.text(PkPlay.await("tv_op_score")));
		final int[] score = new int[1];
		// The server's s minus the starting 15800 is this PK's score, shown grouped by
		// formatNumber.
		AppDriver.serverPlayer(AppDriver.ME, p -> score[0] = p.getInt("s") - 15800);
		assertEquals(AppUtils.formatNumber(",####", score[0]), AppDriver.text("tv_my_score"));
		assertEquals("小明", AppDriver.text("tv_op_name"));
		assertEquals("100", AppDriver.text("tv_coin_add")); // the winner's bonus
		assertEquals("收到TA送的奶茶", AppDriver.text("tv_flower_add"));
		assertEquals("11", AppDriver.text("tv_renqi_add"));

		// The received gift starts a frame animation within 3 s; it removes itself within 6 s and
		// leaves the outcome on top.
		assertTrue("gift animation", AppDriver.until(() -> AppDriver.find("iv_frame_ani") != null, 3000));
		AppDriver.shot(new java.io.File("target/shots"), "gift"); // as the start command's shot would
		assertTrue("fades out by itself", AppDriver.until(() -> AppDriver.find("iv_frame_ani") == null, 6000));
		assertNotNull("the outcome is on top again", AppDriver.top().findViewById(AppDriver.id("tv_op_score")));
		// Playing again opens the pack chooser for the same opponent and closes the outcome.
		AppDriver.click("btn_again"); // another round with him
		assertEquals("生活常识", PkPlay.text(PkPlay.await("tv_pack_1")));
		assertTrue(AppDriver.find("tv_op_score") == null);
	}
}
