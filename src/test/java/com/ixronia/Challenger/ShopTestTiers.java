/*
 * Drives the shop's coins-for-HP button through the UI, changing the server's player between the
 * two visits. With a buy count of 1 and 3000 coins, the button must show 6000 and the buy must be
 * refused for too few coins. With a count of 4 and 50000 coins, it must show 12000 and be refused
 * by the daily limit. The shop is closed and reopened between the edits so the second price is
 * read after the change.
 */
package com.ixronia.Challenger;

import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HP price tier follows today's buy count (GetBuyTime's bet); the answers 11 (coins short) and 12 (daily limit). */
@RunWith(RobolectricTestRunner.class)
public class ShopTestTiers
{
	@Test
	public void thePriceTierFollowsTodaysBuysAndShortCoinsAndTheDailyLimitAreRefused() {
		AppDriver.toMain(AppDriver.ME); // HP 40/100
		AppDriver.serverPlayer(AppDriver.ME, p -> p.put("bet", 1).put("c", 3000));
		AppDriver.click("btn_shop");
		// The price comes from the server after the shop opens, so the button text is polled for
		// up to 15 s rather than read at once.
		assertTrue("second tier", AppDriver.until(() -> "6000".equals(AppDriver.text("btn_exchange_hp_with_coin1")), 15000));
		AppDriver.click("btn_exchange_hp_with_coin1");
		assertTrue(AppDriver.texts().contains("花费6000金币快速回满吧。您今天还可以购买3次"));
		AppDriver.clickAlert(BUTTON_POSITIVE);
		assertTrue("11", AppDriver.until(() -> AppDriver.texts().contains("体力购买失败！"), 15000));
		assertTrue(AppDriver.texts().contains("你的金币不足！"));
		AppDriver.clickAlert(BUTTON_NEUTRAL);

		AppDriver.serverPlayer(AppDriver.ME, p -> p.put("bet", 4).put("c", 50000));
		// Reopening the shop makes it read the edited player, so the second tier can show.
		AppDriver.click("btn_close");
		AppDriver.click("btn_shop");
		assertTrue("last tier", AppDriver.until(() -> "12000".equals(AppDriver.text("btn_exchange_hp_with_coin1")), 15000));
		AppDriver.click("btn_exchange_hp_with_coin1");
		AppDriver.clickAlert(BUTTON_POSITIVE);
		assertTrue("12", AppDriver.until(() -> AppDriver.texts().contains("体力购买失败！"), 15000));
		assertTrue(AppDriver.texts().contains("今天的购买次数已用完，明天再来吧！"));
	}
}
