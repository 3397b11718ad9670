/*
 * Plays a PK with question 1 right, question 2 wrong, question 3 timed out and the rest right. It
 * compares the rewards on the score sheet with the server's deltas. It then checks the breakdown's
 * scores and combos against points(). Last, it checks that the total sent equals the sum of
 * questions 1-8 plus the ninth's 30%.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The score sheet (DlgCheckResult) and the scoring it shows: a right answer earns
 * floor(100 * 1.7^(combo * 0.8 + t / 75) + t * t) for t seconds left, or a flat 100 once the time
 * is up; a wrong one earns nothing and breaks the combo; the ninth adds 30% of the score so far.
 */
@RunWith(RobolectricTestRunner.class)
public class PkTestScore
{
	private static int points(int combo, String time) {
		// Drops the unit character from the rest time. For example, combo 1 with 15.0 left gives
		// floor(100 * 1.7^(0.8 + 0.2) + 225) = floor(170 + 225) = 395.
		float t = Float.parseFloat(time.substring(0, time.length() - 1)); // "12.3秒"
		return t > 0 ? (int) Math.floor(100.0d * Math.pow(1.7d, combo * 0.8f + t / 75.0f) + (t * t)) : 100;
	}

	@Test
	public void rightWrongAndTimedOutAnswersAreScoredAndSent() {
		AppDriver.toMain(AppDriver.ME); // 3200 coins
		AppDriver.click("btn_big_start");
		assertTrue(AppDriver.until(() -> AppDriver.find("player1").hasOnClickListeners(), 20000));
		AppDriver.click("player1");
		PkPlay.await("tv_pack_1");
		AppDriver.click("btn_start_game");

		PkPlay.waitQuestion(1);
		PkPlay.tap(PkPlay.shownRight());
		PkPlay.waitQuestion(2);
		PkPlay.tap(PkPlay.shownRight() % 4 + 1); // wrong
		PkPlay.waitQuestion(3);
		// The points on offer fall to the flat 100 once the timer is out.
		assertTrue("time is up", AppDriver.until(() -> "100分".equals(AppDriver.text("tv_rest_score")), 120000));
		PkPlay.tap(PkPlay.shownRight()); // answered after the time ran out
		PkPlay.answerRight(4);

		PkPlay.await("btn_check_result");
		assertEquals("喊TA应战", AppDriver.text("btn_close")); // he has yet to answer
		final int[] server = new int[3];
		// The starting 15800 score, 3200 coins and 1250 exp are subtracted, so the array holds
		// what this PK added.
		AppDriver.serverPlayer(AppDriver.ME, p -> { server[0] = p.getInt("s") - 15800; server[1] = p.getInt("c") - 3200; server[2] = p.getInt("exp") - 1250; });
		// The reward counters may still be counting up, so this waits up to 5 s.
		assertTrue(AppDriver.until(() -> String.valueOf(server[1]).equals(AppDriver.text("tv_coin_add")), 5000));
		assertEquals(String.valueOf(server[2]), AppDriver.text("tv_exp_add"));

		AppDriver.click("btn_check_result");
		assertEquals("0", AppDriver.text("tv_score_2"));
		assertEquals("0", AppDriver.text("tv_combo_count_2"));
		assertEquals("0.0秒", AppDriver.text("tv_rest_time_3"));
		assertEquals("100", AppDriver.text("tv_score_3"));
		int sum = 0, combo = 0;
		for (int q = 1; q <= 8; q++) {
			int got = Integer.parseInt(AppDriver.text("tv_score_" + q));
			// Question 2 was wrong and resets the combo to 0, so the combos run 1, 0, 1, 2 and on
			// to 6 at question 8. The timed-out question 3 counts as right.
			combo = q == 2 ? 0 : combo + 1;
			if (q != 2) assertEquals("question " + q, points(combo, AppDriver.text("tv_rest_time_" + q)), got);
			assertEquals(String.valueOf(combo), AppDriver.text("tv_combo_count_" + q));
			sum += got;
		}
		assertEquals(String.valueOf(sum), AppDriver.text("tv_score_1to8"));
		// The ninth adds 30% of questions 1-8, cut to an int: a sum of 2345 gives 703.
		assertEquals(String.valueOf((int) (sum * 0.3)), AppDriver.text("tv_score_9"));
		int total = sum + (int) (sum * 0.3);
		assertEquals("the score sent", total, server[0]);
		assertEquals(AppUtils.formatNumber(",####", total), AppDriver.text("tv_score_total"));

		// Closing the breakdown brings back the sheet's review button.
		AppDriver.back(); // closes the breakdown
		AppDriver.click("btn_review_questions");
		assertTrue(AppDriver.text("tv_q9"), AppDriver.text("tv_q9").startsWith("附加题："));
		assertTrue(AppDriver.text("tv_q1").startsWith("第1题："));
	}
}
