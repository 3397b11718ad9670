/*
 * Opens the third warm-up exam, which is open once e11 and e12 are passed, and waits up to 30 s
 * for the tip that introduces the play question. Once the tip is dismissed and the ingot notice
 * has gone, clicking the three ingots must total 34. After the mini game closes and the question
 * is answered right, the player's own score must show 34.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ingot game of a story game's "play" question: the ingots picked up become the question's score. */
@RunWith(RobolectricTestRunner.class)
public class StoryTestIngot
{
	@After
	public void tearDown() {
		AppDriver.closeAll();
	}

	@Test
	public void ingotsPickedUpAreThePlayQuestionsScore() throws Exception {
		StoryTest.openStages(AppDriver.ME, StoryTest.progress("e11", 650, "e12", 600));
		StoryTest.exam("热身", "single_barrier_three").performClick();
		AppDriver.click("btn_start_single_exam");

		// a question type met for the first time is introduced first
		assertTrue("tip", AppDriver.until(() -> AppDriver.find("tv_question_type_tip_close") != null, 30000));
		assertTrue(AppDriver.text("tv_question_type_tip").startsWith("游戏题："));
		AppDriver.click("question_type_tip_area");
		// The ingots can be clicked only once the game layer is up and its notice has gone, so
		// both are awaited.
		assertTrue("ingots", AppDriver.until(() -> AppDriver.find("game_layer") != null && AppDriver.find("ingots_notice_area") == null, 5000));
		ViewGroup ingots = (ViewGroup) AppDriver.find("game_ingots_area");
		assertEquals("a large, a middle and a small ingot", 3, ingots.getChildCount());
		for (int i = 0; i < 3; i++) ingots.getChildAt(i).performClick();
		assertEquals("20 + 10 + 4", "34分", AppDriver.text("tv_ingots_total"));

		assertTrue("the game ends", AppDriver.until(() -> AppDriver.find("game_layer") == null, 5000));
		StoryTest.answer(true);
		// The score shown after the answer equals the ingot total alone, 34.
		assertTrue(AppDriver.until(() -> "34".equals(AppDriver.text("tv_score_self")), 3000));
	}
}
