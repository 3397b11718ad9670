/*
 * Checks an exam's status screen and the two gates on starting it, HP first, then coins. The
 * player gets 3 HP and 50 coins, with warm-up scores that open the next period. Starting the first
 * exam then brings up the shop prompt. After the server player's HP is raised to 100, the stages
 * are reopened, and the next period's first exam, costing 100 coins, is refused with a toast.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** An exam's status and the HP and coin gates on its start. */
@RunWith(RobolectricTestRunner.class)
public class StoryTestExam
{
	@After
	public void tearDown() {
		AppDriver.closeAll();
	}

	@Test
	public void examStatusShowsTargetBestStarsAndCostAndGatesTheStartOnHpThenCoins() throws Exception {
		AppDriver.PlayerEdit prog = StoryTest.progress("e11", 650, "e12", 600, "e13", 100);
		// Runs the progress edit and the HP and coin edit in one lambda, since openStages takes a
		// single setup.
		StoryTest.openStages(AppDriver.ME, p -> { prog.accept(p); p.put("t", 3).put("c", 50); });
		StoryTest.exam("热身", "single_barrier_one").performClick();
		assertEquals("第一关", AppDriver.text("tv_title"));
		assertEquals("目标：200分 + 3连对", AppDriver.text("tv_info_l1"));
		assertEquals("历史最高成绩：650分", AppDriver.text("tv_info_l3"));
		assertEquals("消耗6点体力+0金币", AppDriver.text("tv_gamenotice"));
		for (String star : new String[] { "imageView1", "imageView2", "imageView3" })
			assertTrue(star, AppDriver.find(star) != null);
		// The reward and next-exam views belong to a result screen, so a status screen opened from
		// the stages has neither.
		assertTrue(AppDriver.find("reward_layout") == null && AppDriver.find("btn_goto_next_single_exam") == null);

		// 3 HP: the shop's prompt instead of the game
		AppDriver.click("btn_start_single_exam");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert != null && alert.isShowing());
		assertEquals("需要6点体力才能开始游戏！你的体力值已不足，去商店购买一些吧！", org.robolectric.Shadows.shadowOf(alert).getTitle().toString());
		// The game activity must not start when a gate refuses.
		assertFalse(SingleGameMain.isRunning());
		alert.dismiss();
		AppDriver.back();

		// with HP enough (the stages refresh the player on closing), the next period's 100 coins are short
		AppDriver.serverPlayer(AppDriver.ME, p -> p.put("t", 100));
		AppDriver.click("btn_back");
		ActivityTest.in(ActivityTest.row("闯关考试"), "btn_go").performClick();
		// Only the loading layer is awaited here, since the pager is already known from the first
		// opening.
		assertTrue(AppDriver.until(() -> AppDriver.find("loading_layer") == null, 3000));
		StoryTest.exam("常识", "single_barrier_one").performClick();
		assertEquals("消耗6点体力+100金币", AppDriver.text("tv_gamenotice"));
		assertEquals("生活常识", AppDriver.text("tv_info_l3"));
		AppDriver.click("btn_start_single_exam");
		// The coin refusal is a toast, not a dialog like the HP one, so it is read through
		// ShadowToast.
		assertTrue(AppDriver.until(() -> "金币不足，去领奖或是去日常挑战赛赚金币！".equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertFalse(SingleGameMain.isRunning());
	}
}
