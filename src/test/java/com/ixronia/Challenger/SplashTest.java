/*
 * Starts the test server with no signed-in player and launches Splash as a fresh start. It then
 * checks the login button's cycle: shown after start-up, disabled right after the click, enabled
 * again within 500 ms once signing in fails, with Splash still the current activity.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest
{
	@Test
	public void withoutSignInTheLoginButtonEndsInTheErrorAndIsEnabledAgain() {
		AppDriver.startServer(null);
		AppDriver.launch(Splash.class, new Intent(), null, -1);
		AppDriver.idle(3000);
		View login = AppDriver.find("btn_qqlogin");
		assertTrue("login button shown", login != null && login.getVisibility() == View.VISIBLE);

		login.performClick();
		assertTrue("disabled while signing in", !login.isEnabled());
		AppDriver.idle(500);
		assertTrue("enabled again", login.isEnabled());
		assertEquals(Splash.class, AppDriver.current().getClass());
	}
}
