/*
 * Plays one PK against the first random player and checks the timer, the eraser and the marks.
 * Question 1 is erased then answered right, question 2 is erased then answered wrong, and question
 * 3 is left to time out. The remaining questions are answered right. Last, the answers the server
 * recorded and the erasers left on the server are read back.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The PK battle: the stand-in's questions against the timer, right and wrong marks, the eraser. */
@RunWith(RobolectricTestRunner.class)
public class PkTestBattle
{
	private static int restScore() {
		String s = AppDriver.text("tv_rest_score");
		// Drops the trailing unit character, turning a shown "572分" into 572.
		return Integer.parseInt(s.substring(0, s.length() - 1)); // "572分"
	}

	@Test
	public void answeringAgainstTheTimerWithTheEraser() {
		AppDriver.toMain(AppDriver.ME); // 2 erasers
		AppDriver.click("btn_big_start");
		assertTrue(AppDriver.until(() -> AppDriver.find("player1").hasOnClickListeners(), 20000));
		AppDriver.click("player1");
		PkPlay.await("tv_pack_1");
		AppDriver.click("btn_start_game");

		PkPlay.waitQuestion(1);
		assertEquals("等待中", AppDriver.text("tv_score_challenger")); // a new challenge: no answers of his yet
		int first = restScore();
		// The points on offer fall while the timer runs, so within 5 s the shown value must go
		// below the first reading.
		assertTrue("the points a right answer earns drop with the time", AppDriver.until(() -> restScore() < first, 5000));
		assertEquals("2", AppDriver.text("tv_eraser_count"));
		int right = PkPlay.shownRight();
		AppDriver.click("btn_eraser");
		AppDriver.idle(500);
		int shown = 0;
		// Erased choices are gone from the view tree, so counting the choice buttons still found
		// tells how many the eraser left.
		for (int c = 1; c <= 4; c++) if (AppDriver.find("btn_choice" + c) != null) shown++;
		assertEquals("two wrong choices erased", 2, shown);
		assertNotNull(AppDriver.find("btn_choice" + right));
		assertEquals("1", AppDriver.text("tv_eraser_count"));
		assertTrue("one eraser a question", !AppDriver.find("btn_eraser").isEnabled());
		PkPlay.tap(right);
		assertNotNull("right mark", AppDriver.find("right_choice" + right));

		PkPlay.waitQuestion(2);
		assertTrue(AppDriver.find("btn_eraser").isEnabled());
		right = PkPlay.shownRight();
		// right % 4 + 1 maps 1 to 2, 2 to 3, 3 to 4 and 4 to 1, which is always another option
		// within 1-4.
		int wrong = right % 4 + 1;
		AppDriver.click("btn_eraser"); // answered while the erased choices still shrink
		PkPlay.tap(wrong);
		assertNotNull(AppDriver.find("right_choice" + right));
		assertNotNull("wrong mark", AppDriver.find("wrong_choice" + wrong));
		int left = restScore();
		AppDriver.idle(1000);
		// Once answered, the countdown stops, so a second later the points left are unchanged.
		assertEquals("the clock stays stopped once answered", left, restScore());

		PkPlay.waitQuestion(3); // left alone until its 20 s run out: a wrong answer
		final int right3 = PkPlay.shownRight();
		// Waits up to 120 s for the 20 s timer to run out, after which the right option is marked.
		assertTrue("time out marks the question", AppDriver.until(() -> AppDriver.find("right_choice" + right3) != null, 120000));
		assertTrue("no tap counts after the time out", !AppDriver.find("btn_choice1").isEnabled());

		PkPlay.answerRight(4);
		PkPlay.await("btn_check_result");
		// "aa" is a flat list of choice,time pairs, so question 3's pair sits at items 4 and 5. A
		// timed-out answer is sent as choice 0 with 0.0 seconds.
		String[] sent = PkPlay.serverPk(AppDriver.ME).optString("aa").split(",");
		assertEquals("no choice, no time left", "0,0.0", sent[4] + "," + sent[5]);
		// One eraser went on each of questions 1 and 2, using up both.
		AppDriver.serverPlayer(AppDriver.ME, p -> assertEquals("erasers spent", 0, p.getInt("p_eraser")));
	}
}
