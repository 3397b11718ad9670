/*
 * Cuts off the server's /story/ paths once the first question has loaded, finishes the second
 * warm-up exam, and checks that the server still has e12 at -1. A new SyncManager, built as at
 * process start, must hold the score that was saved locally. Once the server is reachable again,
 * SyncAll must deliver the score, which the test polls for up to 5 s.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixronia.Challenger.game.SyncManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Story progress made while the server is out of reach is kept across a restart and synced then (SyncManager). */
@RunWith(RobolectricTestRunner.class)
public class StoryTestRestart
{
	@After
	public void tearDown() {
		// Restores reachability even when the test fails midway, so later tests can reach /story/.
		AppDriver.unreachable(null);
		AppDriver.closeAll();
	}

	@Test
	public void aScoreNotYetSyncedIsKeptAcrossARestartAndSentThen() throws Exception {
		StoryTest.openStages(AppDriver.ME, null);
		StoryTest.exam("热身", "single_barrier_two").performClick();
		AppDriver.click("btn_start_single_exam");
		assertTrue(AppDriver.until(StoryTest::questionReady, 8000));
		// Cut off only after questionReady, so the game's questions have already loaded and only
		// the result sync fails.
		AppDriver.unreachable("/story/"); // the questions are in; the sync at the end fails
		AppDriver.click("gold_finger_btn");
		assertTrue(AppDriver.until(() -> "6".equals(AppDriver.text("tv_finger_count")), 2000));
		for (int q = 0; q < 5; q++) StoryTest.answer(true);
		assertTrue("result", AppDriver.until(() -> String.valueOf(AppDriver.text("tv_info_l1")).startsWith("成绩："), 8000));
		final int score = Integer.parseInt(AppDriver.text("tv_info_l1").replaceAll("\\D", ""));
		AppDriver.idle(1000);
		// the server still has only the unlock the stages synced on opening
		AppDriver.serverPlayer(AppDriver.ME, p -> assertEquals("not synced", -1, p.getJSONObject("prog").getInt("e12")));

		// a restart builds the manager from what it saved, as the process does on start
		SyncManager restarted = new SyncManager();
		assertEquals(score, restarted.GetExamData("e12").getIntValue("s"));
		AppDriver.unreachable(null);
		restarted.SyncAll();
		// Starts at -9, the optInt default below, so a missing e12 never equals a real score.
		final int[] synced = { -9 };
		assertTrue("synced after the restart", AppDriver.until(() -> {
			AppDriver.serverPlayer(AppDriver.ME, p -> synced[0] = p.getJSONObject("prog").optInt("e12", -9));
			return synced[0] == score;
		}, 5000));
	}
}
