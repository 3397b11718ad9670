/*
 * Opens the new-challenge dialog from the main screen and checks which random players and friends
 * it offers. It then picks the first random player, expects the pack chooser with its default
 * first pack, and starts a PK against him.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The new-challenge dialog and its opponent picker. */
@RunWith(RobolectricTestRunner.class)
public class PkTest
{
	@Test
	public void newChallengeOffersRandomPlayersAndFriendsFreeToPk() {
		AppDriver.toMain(AppDriver.ME);
		AppDriver.click("btn_big_start");
		// The dialog fills in as data arrives: player1 gets its click listener once random players
		// load, and friend rows appear once the friend list arrives.
		assertTrue("random players in", AppDriver.until(() -> AppDriver.find("player1").hasOnClickListeners(), 20000));
		assertTrue("friends in", AppDriver.until(() -> AppDriver.inRow("老王", "btn_do_something") != null, 20000));
		String t = AppDriver.texts();
		// 小红's finished PK waits to be checked and 路人甲 has yet to answer: neither is offered
		assertTrue(t, t.contains("小明\nLv.7") && t.contains("老王\nLv.2") && !t.contains("小红") && !t.contains("路人甲"));
		assertTrue(t, t.contains("邀请好友"));

		AppDriver.click("player1"); // the only random player free to PK: 小明
		assertEquals("生活常识", PkPlay.text(PkPlay.await("tv_pack_1")));
		// Picking an opponent replaces the new-challenge dialog with the pack chooser.
		assertNull("new-challenge dialog closed", AppDriver.find("player1"));
		AppDriver.click("btn_start_game");
		assertTrue(AppDriver.until(() -> "小明".equals(AppDriver.text("tv_challenger_name")), 20000));
	}
}
