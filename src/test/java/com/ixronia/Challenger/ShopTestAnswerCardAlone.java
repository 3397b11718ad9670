/*
 * Signed in with no friends, the friend list holds only the tile for more friends, and starting
 * without a pick only shows the alert asking to choose one.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With no QQ friend to pick, starting on the answer-card screen only shows its alert. */
@RunWith(RobolectricTestRunner.class)
public class ShopTestAnswerCardAlone
{
	@Test
	public void withNoFriendPickedStartingShowsTheAlert() {
		AppDriver.toMain("OPENID_D"); // no friends
		AppDriver.click("btn_shop");
		AppDriver.click("btn_get_answer_card");
		AppDriver.click("get_answer_card_pk_qq_friend_btn");
		assertTrue(AppDriver.until(() -> AppDriver.texts().contains("更多QQ好友"), 15000));
		AppDriver.click("get_answer_card_fast_start_btn");
		assertTrue(AppDriver.texts().contains("请先选择QQ好友！"));
	}
}
