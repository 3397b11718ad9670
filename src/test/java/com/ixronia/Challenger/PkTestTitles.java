/*
 * Drives one talent challenge end to end through AppDriver and PkPlay. The server's player record
 * is edited first so that a single right answer completes the talent, crosses a level and passes
 * the rival's score. The test then checks that the score sheet is followed by three dialogs
 * strictly one at a time, each shown only after the one before is closed. Finally it compares the
 * own score on screen with the score stored on the server.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The talent title, the level up and the rank raised: after the score sheet of a talent challenge that
 * completes the talent, crosses a level and passes 小明's score, the three dialogs follow in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class PkTestTitles
{
	@Test
	public void titleThenLevelUpThenRankRaisedFollowTheScoreSheet() {
		AppDriver.toMain(AppDriver.ME); // 15800 points, 小明 has 22000
		// The record is edited before the challenge starts, so the one answer below is enough for
		// both thresholds: the talent reaches 300, which is checked on the server at the end, and
		// experience reaches the next level.
		AppDriver.serverPlayer(AppDriver.ME, p -> {
			p.getJSONObject("talent").put("t1", 290); // 历史风云, 10 short of the title
			p.put("exp", 1495);                        // Lv.5, 5 short of Lv.6
		});
		AppDriver.click("btn_active");
		AppDriver.until(() -> AppDriver.inRow("达人挑战", "btn_go") != null, 20000);
		AppDriver.inRow("达人挑战", "btn_go").performClick();
		assertTrue(AppDriver.until(() -> "历史风云".equals(AppDriver.text("tv_master_name")), 20000));
		AppDriver.click("btn_start");
		PkPlay.answerRight(1);

		assertEquals("历史风云达人", PkPlay.text(PkPlay.await("talent_name")));
		assertNull("one at a time", AppDriver.find("tv_new_level"));
		AppDriver.click("btn_close");
		// The level dialog only appears after the title dialog's close button, and it carries the
		// new level both as a number and in its tip.
		assertEquals("6", PkPlay.text(PkPlay.await("tv_new_level")));
		assertEquals("恭喜升到6级", AppDriver.text("tv_tip"));
		assertNull(AppDriver.find("competitor_name"));
		AppDriver.click("btn_close");
		assertEquals("小明", PkPlay.text(PkPlay.await("competitor_name")));
		// Scores are shown with a comma every four digits from the right, so 22000 reads "2,2000".
		assertEquals("2,2000", AppDriver.text("competitor_score"));
		assertEquals("答题王", AppDriver.text("self_name"));

		// The one-element array lets the callback hand the formatted score out, since a lambda may
		// only capture effectively final locals.
		final String[] score = new String[1];
		AppDriver.serverPlayer(AppDriver.ME, p -> {
			assertEquals(300, p.getJSONObject("talent").getInt("t1"));
			score[0] = AppUtils.formatNumber(",####", p.getInt("s"));
		});
		assertEquals(score[0], AppDriver.text("self_score"));
	}
}
