/*
 * Tests the path between Splash and the main Challenger screen: reusing a stored sign-in, asking
 * again after ninety days, logging out when the server rejects a token, logging out from the
 * settings, and accepting a gift that arrives as a Splash intent extra. Most tests sign in through
 * MainScreenTest.signedIn and then finish that screen, so the next Splash launch finds the sign-in
 * in the "application_persist" preferences. Assertions read that preferences file, the server's
 * player record through AppDriver.serverPlayer, and views of AppDriver.current().
 */
package com.ixronia.Challenger;

import static com.ixronia.Challenger.MainScreenTest.signedIn;
import static com.ixronia.Challenger.MainScreenTest.text;
import static com.ixronia.Challenger.MainScreenTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronia.ChallengerTX.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;

/** Signing in with a stored token, and leaving the main screen for Splash. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenSessionTest
{
	@After
	public void tearDown() {
		// Runs after every test, so activities a test leaves open are not picked up as
		// AppDriver.current() in the next test.
		AppDriver.closeAll();
	}

	/** Signs in, then leaves the game, keeping what the sign-in stored. */
	private static Activity signedInBefore() {
		Activity first = signedIn(AppDriver.ME);
		// Finishing the main screen does not clear the preferences the sign-in wrote, so a later
		// Splash launch can reuse them. The 300 ms idle lets the finish be processed before the
		// next launch.
		first.finish();
		AppDriver.idle(300);
		return first;
	}

	private static String stored(String key) {
		// The empty default makes a removed key and a cleared key read the same, so the tests can
		// assert "" for both.
		return AppDriver.current().getSharedPreferences("application_persist", Context.MODE_PRIVATE).getString(key, "");
	}

	private static boolean atSplashWithLoginButton() {
		View login = AppDriver.find("btn_qqlogin");
		// A Splash screen whose login button is VISIBLE is the state in which the user must sign
		// in again.
		return AppDriver.current() instanceof Splash && login != null && login.getVisibility() == View.VISIBLE;
	}

	@Test
	public void aStoredSignInGoesStraightToTheMainScreen() {
		Activity first = signedInBefore();
		// The rename happens only on the server. The new main screen can show 新名字 only if it loads
		// the profile again rather than reusing the old screen's data.
		AppDriver.serverPlayer(AppDriver.ME, p -> p.put("n", "新名字")); // renamed while away
		final Activity splash = AppDriver.launch(Splash.class, new Intent(), null, -1);
		assertTrue(AppDriver.until(() -> AppDriver.current() instanceof Challenger, 20000));
		assertEquals(View.INVISIBLE, view(splash, "btn_qqlogin").getVisibility());
		assertTrue(AppDriver.until(() -> "新名字".equals(text(AppDriver.current(), "tv_user_name")), 20000));
		// The finished first screen still shows 答题王, so its views are not updated by the later
		// sign-in.
		assertEquals("the closed main screen follows the user no more", "答题王", text(first, "tv_user_name"));
	}

	@Test
	public void aSignInOlderThanNinetyDaysAsksToSignInAgain() {
		signedInBefore();
		Activity splash = AppDriver.launch(Splash.class, new Intent(), null, -1);
		// 91L keeps the product in long: 91 × 24 × 3600 × 1000 = 7,862,400,000 ms, which is above
		// the int maximum of 2,147,483,647. The value is written after launch, and the test
		// expects Splash to read it during the idle that follows.
		splash.getSharedPreferences("application_persist", Context.MODE_PRIVATE).edit()
				.putLong("lastLoginTime", System.currentTimeMillis() - 91L * 24 * 3600 * 1000).commit();
		AppDriver.idle(3000);
		assertTrue(atSplashWithLoginButton());
		// An expired sign-in also clears the stored token.
		assertEquals("", stored("qqToken"));
	}

	@Test
	public void anExpiredTokenLogsOutToSplash() {
		signedIn(AppDriver.ME);
		// The server now rejects this player's token, and the next request that carries it makes
		// the app log out.
		GameServer.expireToken("token-" + AppDriver.ME);
		AppDriver.click("btn_reward"); // the daily rewards ask for the task list with the expired token
		assertTrue(AppDriver.until(MainScreenSessionTest::atSplashWithLoginButton, 20000));
		assertEquals("", stored("qqToken"));
	}

	@Test
	public void logoutInTheSettingsGoesBackToSplash() {
		Activity main = signedIn(AppDriver.ME);
		AppDriver.click("btn_setting");
		AppDriver.idle(500);
		PreferenceActivity settings = (PreferenceActivity) AppDriver.current();
		ListView list = settings.getListView();
		ListAdapter items = list.getAdapter();
		// The logout row is found by its preference key and not by a fixed list position, so the
		// position can change without breaking the test.
		for (int i = 0; i < items.getCount(); i++) {
			Object item = items.getItem(i);
			if (item instanceof Preference && "logout".equals(((Preference) item).getKey()))
				list.performItemClick(null, i, items.getItemId(i));
		}
		assertTrue(AppDriver.until(MainScreenSessionTest::atSplashWithLoginButton, 20000));
		// Logging out finishes the main screen and clears both stored values.
		assertTrue(main.isFinishing());
		assertEquals("", stored("qqToken"));
		assertEquals("", stored("qqOpenid"));
	}

	@Test
	public void aFriendsQqGiftIsAcceptedFromTheDialog() {
		signedInBefore();
		// The push carries its JSON in the extra "appCustom". Its "n" field supplies the sender
		// name in the dialog text checked below.
		Intent push = new Intent().putExtra("appCustom", "{\"s\":1,\"n\":\"小明\",\"o\":\"OPENID_A\",\"r\":\"OPENID_ME\"}");
		AppDriver.launch(Splash.class, push, null, -1);
		assertTrue(AppDriver.until(() -> AppDriver.current() instanceof Challenger, 20000));
		AlertDialog gift = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(gift != null && gift.isShowing());
		assertEquals("小明送给你一份礼物，快领取吧！", ((TextView) gift.findViewById(android.R.id.message)).getText().toString());

		gift.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Activity main = AppDriver.current();
		// Accepting the gift is done once the latest toast equals get_gift_success. The loop polls
		// for it because the toast appears only after the server answers.
		assertTrue(AppDriver.until(() -> main.getString(R.string.get_gift_success).equals(ShadowToast.getTextOfLatestToast()), 20000));
		final int[] hp = new int[1];
		// The field "t" of the server player record is copied out through the callback into a
		// one-element array.
		AppDriver.serverPlayer(AppDriver.ME, p -> hp[0] = p.getInt("t"));
		assertEquals(46, hp[0]);
	}
}
