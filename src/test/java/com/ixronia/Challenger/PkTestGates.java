/*
 * Checks three refused starts, each followed by the HP the app and the server show. In the first
 * two, only the server-side player is changed, so the app lets the start through and the server
 * refuses it. The app then shows the refusal in an AlertDialog and closes the PK. In the third,
 * Refresh lets the app see the low HP, so the chooser itself refuses.
 */
package com.ixronia.Challenger;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The gates of starting a PK: the pack chooser's own HP check, and the stand-in refusing a
 * start the app let through (too little HP: 12, too few buds: 11), which ends the PK with its
 * message and gives the HP back.
 */
@RunWith(RobolectricTestRunner.class)
public class PkTestGates
{
	private static void chooser() {
		AppDriver.click("btn_big_start");
		// player1 may not exist yet when the wait begins, hence the null check before
		// hasOnClickListeners.
		assertTrue(AppDriver.until(() -> AppDriver.find("player1") != null && AppDriver.find("player1").hasOnClickListeners(), 20000));
		AppDriver.click("player1");
		PkPlay.await("tv_pack_1");
	}

	private static String refusal() {
		// The refusal is the latest AlertDialog, read through its standard message view.
		assertTrue(AppDriver.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 20000));
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void refusedStartsEndThePkWithTheirMessageAndTheHpBack() {
		Challenger c = AppDriver.toMain(AppDriver.ME); // 40 HP, 30 buds
		// Only the server's HP drops, so the app's own HP check still passes and the refusal must
		// come from the server.
		AppDriver.serverPlayer(AppDriver.ME, p -> p.put("t", 2)); // spent elsewhere: the app still shows 40
		chooser();
		AppDriver.click("btn_start_game");
		assertEquals("你的体力不足，无法开始对战！", refusal());
		// The header still shows 40, so the HP taken at start was given back.
		assertEquals("40/100", AppDriver.text("tv_hp"));
		AppDriver.clickAlert(BUTTON_POSITIVE);
		assertTrue("PK closed", AppDriver.until(() -> AppDriver.find("tv_question_type") == null, 5000));

		// HP is restored but buds are emptied, and the milk tea stake then makes the server refuse
		// for buds.
		AppDriver.serverPlayer(AppDriver.ME, p -> p.put("t", 40).put("b", 0));
		chooser();
		AppDriver.click("tv_milktea");
		AppDriver.click("btn_start_game");
		assertEquals("你的礼币不足，无法开始对战！", refusal());
		AppDriver.clickAlert(BUTTON_POSITIVE);
		assertTrue(AppDriver.until(() -> AppDriver.find("tv_question_type") == null, 5000));
		// A refused start leaves the server's HP untouched at 40.
		AppDriver.serverPlayer(AppDriver.ME, p -> assertEquals("nothing spent", 40, p.getInt("t")));

		AppDriver.serverPlayer(AppDriver.ME, p -> p.put("t", 2).put("b", 30));
		// Refresh makes the app load the low HP, so its own check runs before anything reaches the
		// server.
		Challenger.Refresh();
		assertTrue(AppDriver.until(() -> "2/100".equals(AppDriver.text("tv_hp")), 20000));
		chooser();
		AppDriver.click("btn_start_game");
		assertTrue(AppDriver.texts().contains("需要6点体力才能开始游戏！你的体力值已不足，去商店购买一些吧！"));
		// The chooser's own refusal also closes the chooser.
		assertNull("chooser closed", AppDriver.find("tv_pack_1"));
	}
}
