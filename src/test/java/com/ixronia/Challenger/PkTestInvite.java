/*
 * Invites QQ friends from the new-challenge list, first with no friends picked and then with two.
 * The system properties act as what QQ's invite screen and the online config return. A full played
 * PK must earn the invite reward. Then each invited player, asked through the server, must see
 * exactly one 1-to-N challenge from the test user.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Inviting QQ friends who don't play yet to a 1-to-N PK. */
@RunWith(RobolectricTestRunner.class)
public class PkTestInvite
{
	@Test
	public void invitedFriendsEachGetTheChallengeAndCancelingChangesNothing() throws Exception {
		AppDriver.toMain(AppDriver.ME);
		AppDriver.click("btn_big_start");
		assertTrue(AppDriver.until(() -> AppDriver.inRow("邀请好友", "btn_do_something") != null, 20000));

		// With no openids returned, no PK starts and the new-challenge dialog stays up.
		System.clearProperty("qq.invite_openids"); // the user leaves QQ's invite screen
		AppDriver.inRow("邀请好友", "btn_do_something").performClick();
		AppDriver.idle(500);
		assertTrue("still picking", AppDriver.find("player1") != null && AppDriver.find("tv_pack_1") == null);

		// The properties are read when the invite button is pressed, so they are set before the
		// click.
		System.setProperty("qq.invite_openids", "QQ_NEW1,QQ_NEW2");
		System.setProperty("umeng.invite_reward_config", "{\"bpt\":5,\"cpd\":3}"); // online config: 5 buds, 3 times a day
		AppDriver.inRow("邀请好友", "btn_do_something").performClick();
		PkPlay.await("tv_pack_1");
		assertNull("new-challenge dialog closed", AppDriver.find("player1"));
		AppDriver.click("btn_start_game");
		PkPlay.answerRight(1);
		PkPlay.await("btn_check_result"); // the score sheet
		assertTrue(AppDriver.until(() -> AppDriver.texts().contains("感谢你邀请好友！\n系统赠送你5个礼币！"), 20000));
		AppDriver.serverPlayer(AppDriver.ME, p -> assertEquals("30 - 1 staked + 5", 34, p.getInt("b")));
		// Cleared so later tests in the same JVM do not see them.
		System.clearProperty("qq.invite_openids");
		System.clearProperty("umeng.invite_reward_config");

		for (String friend : new String[] { "QQ_NEW1", "QQ_NEW2" }) {
			// Asked as that player, each invited openid sees one PK of type o-n, started by the
			// test user.
			JSONArray list = PkPlay.server("get_pk_list", friend).getJSONArray("d");
			assertEquals(friend, 1, list.length());
			assertEquals("o-n", list.getJSONObject(0).getString("s"));
			assertEquals(AppDriver.ME, list.getJSONObject(0).getJSONObject("u").getString("id"));
		}
	}
}
