/*
 * Picks a special pack in the add-pack dialog and checks its cost line names an answer card as
 * well as HP. It plays the PK to the end and expects one answer card spent, first on the server
 * and then in the app's cached user info.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixronia.Challenger.data.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A special pack from DlgAddPackage: a game of it costs one answer card (题币) besides the HP. */
@RunWith(RobolectricTestRunner.class)
public class PkTestSpecialPack
{
	@Test
	public void aSpecialPackGameTakesOneAnswerCard() {
		AppDriver.toMain(AppDriver.ME); // 5 answer cards
		AppDriver.click("btn_big_start");
		assertTrue(AppDriver.until(() -> AppDriver.find("player1").hasOnClickListeners(), 20000));
		AppDriver.click("player1");
		PkPlay.await("iv_pack_more1").performClick();
		PkPlay.await("btn_special_package").performClick();
		// Checking the special pack and pressing OK fills the first "more" slot.
		PkPlay.await("sepecial_check_btn").performClick();
		AppDriver.click("add_sepecial_pkg_ok_btn");
		assertEquals("该题包需1题币+6体力", AppDriver.text("the_pkg_need_answercard_num"));
		AppDriver.click("btn_start_game");
		PkPlay.answerRight(1);
		PkPlay.await("btn_check_result");

		AppDriver.serverPlayer(AppDriver.ME, p -> assertEquals(4, p.getInt("qc_p")));
		// The app's cached user info catches up asynchronously, so it is polled for up to 10 s.
		assertTrue("the wallet too", AppDriver.until(() -> UserData.instance().GetUserInfo().getIntValue("qc_p") == 4, 10000));
	}
}
