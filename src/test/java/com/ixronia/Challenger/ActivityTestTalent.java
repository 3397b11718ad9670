/*
 * Opens the talent show from the activity centre and checks its points, talent list and ticket
 * text. It then selects one talent to check its detail panel. Finally it starts that talent's game
 * and verifies on the local server that the stamina cost was charged. It relies on ActivityTest
 * for the centre and on ActivityTestDaily.questionShown to detect the start of the game.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The talent show and the start of a talent game. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTestTalent
{
	@After
	public void tearDown() {
		AppDriver.closeAll();
	}

	@Test
	public void talentShowPicksATalentAndStartsItsGameForItsTicket() throws Exception {
		ActivityTest.openCentre(AppDriver.ME);
		ActivityTest.in(ActivityTest.row("达人挑战"), "btn_go").performClick();
		assertTrue(AppDriver.until(() -> AppDriver.texts().contains("达人点数：160"), 3000));
		String t = AppDriver.texts();
		assertTrue(t, t.contains("历史风云\n科学探索\n生活常识") && t.contains("120/300") && t.contains("消耗30点体力挑战一次"));

		AppDriver.inRow("生活常识", "iv_packpic").performClick();
		assertEquals("生活常识", AppDriver.text("tv_master_name"));
		assertEquals(" ── \t\t普通达人", AppDriver.text("tv_master_catogory"));
		assertEquals("0/300", AppDriver.text("tv_progress"));
		assertEquals("消耗15点体力挑战一次", AppDriver.text("tv_needticket"));

		AppDriver.click("btn_start");
		assertTrue("the talent's game starts", AppDriver.until(ActivityTestDaily::questionShown, 8000));
		assertEquals("生活常识", AppDriver.text("tv_question_type"));
		// From the same starting stamina as the daily test, 40, a cost of 15 leaves 25.
		AppDriver.serverPlayer(AppDriver.ME, p -> assertEquals("15 HP spent", 25, p.getInt("t")));
	}
}
