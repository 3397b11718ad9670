/*
 * Plays the second warm-up exam to a pass with the default player, using one golden finger and one
 * eraser and answering five questions right. It reads the score from the result screen and checks
 * that the score, both item uses and the HP ticket reached the server. The next-exam button must
 * then lead to the third exam.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The story game: timed questions, the golden finger and the eraser, success, progress synced. */
@RunWith(RobolectricTestRunner.class)
public class StoryTestGame
{
	@After
	public void tearDown() {
		AppDriver.closeAll();
	}

	/**
	 * Counts the enabled choice buttons; all four are expected to exist, as a missing one throws
	 * NullPointerException.
	 */
	static int enabledChoices() {
		int n = 0;
		for (int i = 1; i <= 4; i++) if (AppDriver.find("btn_choice" + i).isEnabled()) n++;
		return n;
	}

	@Test
	public void itemsHelpPassTheExamAndTheScoreAndCostsReachTheServer() throws Exception {
		// OPENID_ME: 40 HP, 3 golden fingers, 2 erasers; e11 passed, so e12 is open
		StoryTest.openStages(AppDriver.ME, null);
		StoryTest.exam("热身", "single_barrier_two").performClick();
		assertEquals("目标：300分 + 4连对", AppDriver.text("tv_info_l1"));
		AppDriver.click("btn_start_single_exam");
		assertTrue("first question", AppDriver.until(StoryTest::questionReady, 8000));
		assertEquals("1/5", AppDriver.text("tv_question_count"));
		assertEquals("4连对", AppDriver.text("tv_score_target"));
		assertEquals("the exam's one finger", "1", AppDriver.text("tv_finger_count"));

		AppDriver.click("gold_finger_btn");
		assertTrue("five more fingers", AppDriver.until(() -> "6".equals(AppDriver.text("tv_finger_count")), 2000));
		assertEquals("2", AppDriver.text("gold_finger_count_text"));
		AppDriver.click("eraser_btn");
		// The eraser disables two wrong choices, leaving the right one and one other enabled.
		assertEquals("two wrong answers gone", 2, enabledChoices());
		assertEquals("1", AppDriver.text("eraser_count_text"));

		for (int q = 0; q < 5; q++) StoryTest.answer(true);
		assertTrue("result", AppDriver.until(() -> String.valueOf(AppDriver.text("tv_info_l1")).startsWith("成绩："), 8000));
		// Every non-digit is stripped, so a result text holding 450 parses as 450.
		final int score = Integer.parseInt(AppDriver.text("tv_info_l1").replaceAll("\\D", ""));
		assertTrue("passed: " + score, score >= 300 && AppDriver.find("imageView1") != null);
		// Expected values after the game: e12 holds the shown score, fingers 3 − 1 = 2, erasers 2
		// − 1 = 1, and HP 40 − 6 = 34.
		AppDriver.serverPlayer(AppDriver.ME, p -> {
			assertEquals(score, p.getJSONObject("prog").getInt("e12"));
			assertEquals("one golden finger used", 2, p.getInt("p_finger"));
			assertEquals("one eraser used", 1, p.getInt("p_eraser"));
			assertEquals("the 6 HP ticket", 34, p.getInt("t"));
		});

		// the pass opened the next exam
		AppDriver.click("btn_goto_next_single_exam");
		assertEquals("第三关", AppDriver.text("tv_title"));
		assertEquals("捡元宝得高分", AppDriver.text("tv_info_l3"));
	}
}
