/*
 * Opens a friend's gift dialog from the new-challenge list, sends a gift, then asks for one. It
 * checks that each action can be used once a day: the send button hides after sending, and the
 * row's gift button goes once both are used. Other friends keep their buttons.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The send-or-ask QQ gift dialog of a friend in the new-challenge list. */
@RunWith(RobolectricTestRunner.class)
public class PkTestGift
{
	private static AlertDialog giftDialog() {
		AppDriver.inRow("小明", "get_or_send_gift_bt").performClick();
		// Gives the dialog time to show before taking the latest one.
		AppDriver.idle(100);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static boolean shown(AlertDialog d, int which) {
		// A used action's button is hidden, not removed, so its visibility tells what is left.
		return d.getButton(which).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aFriendGetsOneGiftAndOneAskADayThenTheButtonGoes() {
		AppDriver.toMain(AppDriver.ME);
		AppDriver.click("btn_big_start");
		assertTrue(AppDriver.until(() -> AppDriver.inRow("小明", "get_or_send_gift_bt") != null, 20000));

		AlertDialog d = giftDialog();
		assertEquals("给小明赠送礼物，还是向TA索要礼物？", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
		assertEquals("赠送", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("索要", d.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertTrue(shown(d, AlertDialog.BUTTON_NEGATIVE));
		// Sending goes through QQ's gift screen, which confirms in this test setup.
		AppDriver.clickAlert(AlertDialog.BUTTON_POSITIVE); // QQ's gift screen confirms
		AppDriver.idle(500);

		d = giftDialog();
		assertTrue("sent today: only asking is left", !shown(d, AlertDialog.BUTTON_POSITIVE) && shown(d, AlertDialog.BUTTON_NEUTRAL));
		AppDriver.clickAlert(AlertDialog.BUTTON_NEUTRAL);
		AppDriver.idle(500);

		// Once both sending and asking are used, the row loses its gift button; other friends keep
		// theirs.
		assertNull("both used: no gift button for 小明", AppDriver.inRow("小明", "get_or_send_gift_bt"));
		assertTrue("老王 still has his", AppDriver.inRow("老王", "get_or_send_gift_bt") != null);
	}
}
