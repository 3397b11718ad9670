/*
 * Runs the app by hand instead of asserting anything. It starts the test server for -Dopenid
 * (default AppDriver.ME), launches Splash and idles 3 s. It then runs each semicolon-separated
 * step of -Dsteps in order and prints each one as it finishes.
 */
package com.ixronia.Challenger;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches Splash as Android's launcher would, with the game server's
 * stand-in, then carries out the steps in -Dsteps, e.g. "click:btn_qqlogin;wait:3000;shot:main;back;text:et_msg=hi".
 * Shots (PNG plus visible texts) go to -Dshots (default target/shots). Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void run() throws Exception {
		AppDriver.startServer(System.getProperty("openid", AppDriver.ME));
		File shots = new File(System.getProperty("shots", "target/shots"));
		AppDriver.launch(Splash.class, new android.content.Intent(), null, -1);
		AppDriver.idle(3000);
		for (String step : System.getProperty("steps", "shot:splash").split(";")) {
			String s = step.trim();
			// The argument is everything after the first colon, so "text:et_msg=a:b" passes
			// "et_msg=a:b", and a step with no colon, such as "back", gets an empty argument.
			String arg = s.indexOf(':') < 0 ? "" : s.substring(s.indexOf(':') + 1);
			// A text: step needs an '='; without one, substring(0, -1) throws before anything is
			// typed.
			if (s.startsWith("click:")) AppDriver.click(arg);
			else if (s.startsWith("wait:")) AppDriver.idle(Long.parseLong(arg));
			else if (s.startsWith("shot:")) AppDriver.shot(shots, arg);
			else if (s.startsWith("text:")) AppDriver.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			else if (s.equals("back")) AppDriver.back();
			else if (s.length() > 0) throw new IllegalArgumentException("unknown step " + s);
			// An empty step, such as one left by a trailing semicolon, matches no branch and is
			// still printed as done.
			System.out.println("step done: " + s);
		}
	}
}
