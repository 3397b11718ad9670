/*
 * Sets the stored HP to 2 and qc_p to 0 and refreshes the main screen. It then walks three
 * shortfalls in turn: a gift dearer than the 30 buds, a special pack without an answer card, and a
 * start needing more than 2 HP. Each alert's positive button must lead to the shop or to the
 * answer-card screen, recognised by a field only that screen has.
 */
package com.ixronia.Challenger;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "not enough" prompts (buds, answer cards, HP) lead to the shop or to the answer-card screen. */
@RunWith(RobolectricTestRunner.class)
public class ShopTestPrompts
{
	@Test
	public void notEnoughBudsCardsOrHpLeadToTheShopOrTheAnswerCardScreen() {
		AppDriver.toMain(AppDriver.ME); // 30 buds
		AppDriver.serverPlayer(AppDriver.ME, p -> p.put("t", 2).put("qc_p", 0));
		Challenger.Refresh();
		// The main screen showing 2/100 proves it has taken up the edited record before play
		// starts.
		assertTrue(AppDriver.until(() -> "2/100".equals(AppDriver.text("tv_hp")), 15000));
		AppDriver.click("btn_big_start");
		AppDriver.until(() -> AppDriver.find("player1") != null, 15000);
		AppDriver.click("player1");
		AppDriver.until(() -> AppDriver.find("iv_pack_more1") != null, 15000);

		AppDriver.click("tv_car"); // a 9999-bud gift
		AppDriver.click("btn_start_game");
		assertTrue(AppDriver.texts().contains("你的礼币不足，去商店购买一些吧！"));
		AppDriver.clickAlert(BUTTON_POSITIVE);
		// The shop's HP field showing 2/100 proves the alert opened the shop.
		assertTrue("shop", AppDriver.until(() -> "2/100".equals(AppDriver.text("tv_hp_now")), 15000));
		AppDriver.click("btn_close");

		// A cheaper gift replaces the car, so the bud check passes and the answer-card check comes
		// next.
		AppDriver.click("tv_lollipop");
		AppDriver.click("iv_pack_more1"); // a special pack needs an answer card
		AppDriver.click("btn_special_package");
		AppDriver.click("sepecial_check_btn");
		AppDriver.click("add_sepecial_pkg_ok_btn");
		AppDriver.click("btn_start_game");
		assertTrue(AppDriver.texts().contains("你的题币不足，去赚取一些题币吧！"));
		AppDriver.clickAlert(BUTTON_POSITIVE);
		assertTrue("answer cards", AppDriver.until(() -> AppDriver.find("get_answer_card_pk_qq_friend_btn") != null, 15000));

		AppDriver.click("get_answer_card_pk_qq_friend_btn");
		AppDriver.until(() -> AppDriver.texts().contains("老王"), 15000);
		AppDriver.click("get_answer_card_fast_start_btn");
		// HP 2 is below the 6 a game needs, so this time the alert leads back to the shop.
		assertTrue(AppDriver.texts().contains("需要6点体力才能开始游戏！你的体力值已不足，去商店购买一些吧！"));
		AppDriver.clickAlert(BUTTON_POSITIVE);
		assertTrue("shop again", AppDriver.until(() -> "2/100".equals(AppDriver.text("tv_hp_now")), 15000));
		assertEquals("0", AppDriver.text("tv_answer_card_now"));
	}
}
