/*
 * Gives the three warm-up exams scores that each earn one star. It checks that all three show the
 * one-star drawable and that the stages say 3 stars held and 4 needed. The next period's first
 * exam must stay disabled and locked, though every exam is passed.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixronia.ChallengerTX.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unlocking the next period takes every exam passed and enough stars. */
@RunWith(RobolectricTestRunner.class)
public class StoryTestUnlock
{
	@After
	public void tearDown() {
		AppDriver.closeAll();
	}

	@Test
	public void everyExamPassedButTooFewStarsKeepsTheNextPeriodLockedAndSaysHowManyMore() {
		// each score between star1 and star2: one star each, 3 of the 4 the first period needs
		StoryTest.openStages(AppDriver.ME, StoryTest.progress("e11", 250, "e12", 350, "e13", 50));
		for (String b : new String[] { "single_barrier_one", "single_barrier_two", "single_barrier_three" })
			assertEquals(b, R.drawable.single_barrier_open1_btn, StoryTest.background(StoryTest.exam("热身", b)));
		assertTrue(AppDriver.texts(), AppDriver.texts().contains("你现在拥有3颗星\n获得4颗星就可以进入下一阶段哦！"));
		assertFalse(StoryTest.exam("常识", "single_barrier_one").isEnabled());
		assertEquals(R.drawable.single_barrier_locked_bg, StoryTest.background(StoryTest.exam("常识", "single_barrier_one")));
	}
}
