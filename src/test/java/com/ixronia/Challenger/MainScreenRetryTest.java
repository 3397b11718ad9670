/*
 * Walks the sign-in retry dialogs from Splash. Stopping the server makes the config fetch fail.
 * With the server back and get_user_info unreachable, the user info fetch fails instead. Each
 * dialog's negative button returns to an enabled login button. Its positive button retries the
 * step. Once everything is reachable, a retry reaches the main screen with my name shown.
 */
package com.ixronia.Challenger;

import static com.ixronia.Challenger.MainScreenTest.text;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import gameserver.GameServer;

/** The retry dialogs of signing in when the config or the user info cannot be fetched. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenRetryTest
{
	/**
	 * These are the exact dialog messages that answer compares against.
	 */
	private static final String CONFIG_FAILED = "游戏配置下载失败，请重试", USER_INFO_FAILED = "登录失败，请重试";

	/** Waits for a shown dialog with this message; then presses its button. */
	private static void answer(final String message, int button) {
		// Polls for up to 20 s until the latest dialog is showing with this exact message.
		assertTrue(message, AppDriver.until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString());
		}, 20000));
		// A button of 0 only waits for the dialog, because DialogInterface buttons are negative
		// (-1, -2, -3) and 0 never names one.
		if (button != 0) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			// The idle lets the click's retry or cancel start before the next wait.
			AppDriver.idle(200);
		}
	}

	/**
	 * Cancelling must bring back the login button enabled, so the player can try again.
	 */
	private static void loginButtonBack() {
		assertTrue(AppDriver.until(() -> AppDriver.find("btn_qqlogin") != null, 20000));
		assertTrue(AppDriver.find("btn_qqlogin").isEnabled());
	}

	@Test
	public void failedConfigAndUserInfoOfferRetryAndCancel() {
		// The server is started for my player and stopped at once, so Splash's config fetch fails.
		AppDriver.startServer(AppDriver.ME);
		GameServer.stop();
		AppDriver.launch(Splash.class, new Intent(), null, -1);
		AppDriver.idle(3000);
		AppDriver.click("btn_qqlogin");
		answer(CONFIG_FAILED, DialogInterface.BUTTON_NEGATIVE);
		loginButtonBack();

		AppDriver.click("btn_qqlogin");
		// a retry while the server is still down fails again
		answer(CONFIG_FAILED, DialogInterface.BUTTON_POSITIVE);
		// The positive retry with the server still down must bring the same message back. It is
		// only awaited, not pressed.
		answer(CONFIG_FAILED, 0);
		// With the server up but the user info unreachable, the next retry gets past the config
		// and fails at the user info.
		AppDriver.startServer(AppDriver.ME);
		AppDriver.unreachable("get_user_info");
		answer(CONFIG_FAILED, DialogInterface.BUTTON_POSITIVE);
		answer(USER_INFO_FAILED, DialogInterface.BUTTON_NEGATIVE);
		loginButtonBack();

		AppDriver.click("btn_qqlogin");
		answer(USER_INFO_FAILED, DialogInterface.BUTTON_POSITIVE);
		answer(USER_INFO_FAILED, 0);
		// The user info is reachable again, so the next positive retry signs in.
		AppDriver.unreachable(null);
		answer(USER_INFO_FAILED, DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppDriver.until(() -> AppDriver.current() instanceof Challenger, 20000));
		assertTrue(AppDriver.until(() -> "答题王".equals(text(AppDriver.current(), "tv_user_name")), 20000));
	}
}
