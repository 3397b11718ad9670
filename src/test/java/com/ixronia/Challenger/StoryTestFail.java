/*
 * Plays the second warm-up exam with the default player, answering so the longest run of right
 * answers is 3 against the 4 required. It then checks the result screen and the server's player:
 * e12 recorded as 0, HP still 40, and one golden finger fewer.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A story game that misses the exam's run of right answers fails with no score and costs no ticket. */
@RunWith(RobolectricTestRunner.class)
public class StoryTestFail
{
	@After
	public void tearDown() {
		AppDriver.closeAll();
	}

	@Test
	public void missingTheRunOfRightAnswersFailsWithScoreZeroAndNoTicket() throws Exception {
		StoryTest.openStages(AppDriver.ME, null);
		StoryTest.exam("热身", "single_barrier_two").performClick();
		AppDriver.click("btn_start_single_exam");
		assertTrue(AppDriver.until(StoryTest::questionReady, 8000));
		// The golden finger raises tv_finger_count from the exam's 1 to 6 and takes one item from
		// the server's count, checked at the end.
		AppDriver.click("gold_finger_btn");
		assertTrue(AppDriver.until(() -> "6".equals(AppDriver.text("tv_finger_count")), 2000));

		// right, right, wrong, right, right, right: at most 3 in a row of the 4 the exam asks
		StoryTest.answer(true);
		StoryTest.answer(true);
		StoryTest.answer(false);
		for (int q = 0; q < 3; q++) StoryTest.answer(true);

		// The result may take several seconds after the last answer, so it is polled for up to 8
		// s.
		assertTrue("result", AppDriver.until(() -> "成绩：0分".equals(AppDriver.text("tv_info_l1")), 8000));
		assertEquals("目标：300分 + 4连对", AppDriver.text("tv_info_l2"));
		assertEquals("再来一次", AppDriver.text("btn_start_single_exam"));
		assertTrue("no stars, no reward, no next exam", AppDriver.find("imageView1") == null && AppDriver.find("reward_layout") == null
				&& AppDriver.find("btn_goto_next_single_exam") == null);
		// HP unchanged at 40 is what shows that a failed game costs no ticket.
		AppDriver.serverPlayer(AppDriver.ME, p -> {
			assertEquals(0, p.getJSONObject("prog").getInt("e12"));
			assertEquals("no ticket", 40, p.getInt("t"));
			assertEquals("the golden finger used", 2, p.getInt("p_finger"));
		});
	}
}
