/*
 * Runs a PK against a player from the world flower board. The test first sets my buds on the
 * server to a known value and waits until the client has reloaded it. It then confirms the HP
 * warning and checks that the pack screen has its gifts locked to the leaderboard gift. Finally it
 * reads the server's buds and HP back once the start has reached the server.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PK with a player from the world board goes through its confirmation and the pack choice in leaderboard mode. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTestPk
{
	@Test
	public void confirmingAWorldBoardPkStartsItWithTheLeaderboardGift() {
		AppDriver.toMain(AppDriver.ME); // HP 40
		// Sets buds ("b") on the server to 600 so the gift's cost shows as a measurable drop.
		// Refresh then reloads the user info.
		AppDriver.serverPlayer(AppDriver.ME, p -> p.put("b", 600));
		Challenger.Refresh();
		// Waits until the client also holds 600, so the PK starts from that balance.
		AppDriver.until(() -> com.ixronia.Challenger.data.UserData.instance().GetUserInfo().getIntValue("b") == 600, 15000);
		AppDriver.click("btn_leaderboard");
		assertTrue(AppDriver.until(() -> LeaderboardTest.page(0) != null
				&& LeaderboardTest.place(LeaderboardTest.page(0), "myposition_allboard").startsWith("第"), 15000));
		LeaderboardTest.page(0).findViewById(AppDriver.id("enterAllBoard")).performClick();
		assertTrue(AppDriver.until(() -> AppDriver.find("lv_leaderboard") != null && ((ListView) AppDriver.find("lv_leaderboard")).getChildCount() > 2, 15000));
		ListView lv = (ListView) AppDriver.find("lv_leaderboard");
		// Row 2 must be the opponent, since that row's button starts the challenge.
		assertEquals("小明", LeaderboardTest.place(lv.getChildAt(2), "tv_player_name"));
		lv.getChildAt(2).findViewById(AppDriver.id("btn_do_something")).performClick();
		AppDriver.idle(200);
		// The confirmation text names the 20 HP cost that is checked at the end.
		assertTrue(AppDriver.texts().contains("向排行榜上的玩家发起挑战，每局消耗20点体力。确定要挑战吗？"));

		AppDriver.click("btn_ok");
		// The pack choice screen is ready once its start button exists and a pack button is
		// enabled.
		assertTrue(AppDriver.until(() -> AppDriver.find("btn_start_game") != null && AppDriver.find("iv_btn_1").isEnabled(), 15000));
		// The gift choices are disabled, so the player cannot change the gift in leaderboard mode.
		assertFalse("gifts fixed", AppDriver.find("tv_lollipop").isEnabled());
		assertNotNull("588-bud gift chosen", AppDriver.find("iv_flower_chose_5"));
		AppDriver.click("btn_start_game");
		assertTrue("PK with 小明", AppDriver.until(() -> AppDriver.texts().contains("VS") && AppDriver.texts().contains("小明"), 20000));
		// An array lets the lambda pass out the buds and HP it reads from the server.
		int[] budsHp = new int[2];
		AppDriver.until(() -> {
			AppDriver.serverPlayer(AppDriver.ME, p -> { budsHp[0] = p.getInt("b"); budsHp[1] = p.getInt("t"); });
			// Keeps polling until buds move off 600, which shows the PK start has reached the
			// server.
			return budsHp[0] != 600;
		}, 10000); // the start may still be on its way
		// 600 buds minus the 588-bud gift leaves 12.
		assertEquals(12, budsHp[0]);
		// 40 HP at sign-in minus 20 for the world-board PK leaves 20.
		assertEquals("20 HP a world-board PK", 20, budsHp[1]);
	}
}
