/*
 * Opens the daily rewards list, marks one task done on the server behind the screen's back, then
 * claims it. The client must show the failure toast and keep the row claimable.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A claim the server refuses (the task was finished meanwhile) tells so and leaves the task claimable. */
@RunWith(RobolectricTestRunner.class)
public class ShopTestRewardRefused
{
	@Test
	public void aRefusedClaimShowsTheErrorAndStaysClaimable() {
		AppDriver.toMain(AppDriver.ME);
		AppDriver.click("btn_reward");
		assertTrue(AppDriver.until(() -> AppDriver.texts().contains("设置你的个性签名"), 15000));
		// The task is marked done after the list already shows it claimable, so the claim reaches
		// a record that has it and is refused.
		AppDriver.serverPlayer(AppDriver.ME, p -> p.getJSONArray("done").put("user:u1")); // claimed elsewhere
		ListView lv = (ListView) AppDriver.find("lv_reward_list");
		lv.getChildAt(2).findViewById(AppDriver.id("btn_get_reward")).performClick();

		assertTrue(AppDriver.until(() -> "领取奖励失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 15000));
		View claim = ((ListView) AppDriver.find("lv_reward_list")).getChildAt(2).findViewById(AppDriver.id("btn_get_reward"));
		// After the refusal the claim button stays visible and enabled, so the user can try again.
		assertEquals(View.VISIBLE, claim.getVisibility());
		assertTrue(claim.isEnabled());
	}
}
