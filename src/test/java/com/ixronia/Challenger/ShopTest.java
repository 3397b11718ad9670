/*
 * Buys a full HP refill with coins in the shop and checks the confirm and result dialogs, the
 * shown HP, and the coins and HP on the server. It then taps the diamond and Q-point pay buttons,
 * which only show a coming-soon alert and leave the buds unchanged.
 */
package com.ixronia.Challenger;

import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shop, buying with coins, and the diamond and Q-point buttons that only tell they will open. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest
{
	@Test
	public void buyingHpWithCoinsChangesTheBalancesAndThePayButtonsOnlyTellTheyWillOpen() {
		AppDriver.toMain(AppDriver.ME); // 3200 coins, HP 40/100, nothing bought today
		AppDriver.click("btn_shop");
		// The price only appears once the shop's data has arrived, so waiting on it marks the shop
		// as ready.
		assertTrue("prices shown", AppDriver.until(() -> "3000".equals(AppDriver.text("btn_exchange_hp_with_coin1")), 15000));
		assertEquals("40/100", AppDriver.text("tv_hp_now"));

		AppDriver.click("btn_exchange_hp_with_coin1");
		assertTrue(AppDriver.texts().contains("花费3000金币快速回满吧。您今天还可以购买4次"));
		AppDriver.clickAlert(BUTTON_POSITIVE);
		assertTrue("bought", AppDriver.until(() -> AppDriver.texts().contains("体力购买成功！"), 15000));
		// The confirm allowed 4 more buys today and the result allows 3, so each purchase uses one
		// of the day's buys.
		assertTrue(AppDriver.texts().contains("今天你还能购买3次体力。"));
		AppDriver.clickAlert(BUTTON_NEUTRAL);
		assertEquals("100/100", AppDriver.text("tv_hp_now"));
		int[] server = new int[2];
		AppDriver.serverPlayer(AppDriver.ME, p -> { server[0] = p.getInt("c"); server[1] = p.getInt("t"); });
		// 3200 - 3000 = 200 coins remain, and HP goes from 40 to its maximum of 100.
		assertEquals(200, server[0]);
		assertEquals(100, server[1]);

		AppDriver.click("btn_exchange_hp_with_money1");
		assertTrue(AppDriver.texts().contains("钻石支付即将开放，敬请期待！"));
		AppDriver.clickAlert(BUTTON_NEUTRAL);
		AppDriver.click("btn_exchange_flower_bud_with_money1");
		assertTrue(AppDriver.texts().contains("Q点支付即将开放，敬请期待！"));
		AppDriver.clickAlert(BUTTON_NEUTRAL);
		assertEquals("30", AppDriver.text("tv_flower_bud_now"));
	}
}
