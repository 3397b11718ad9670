/*
 * Presses back on the main screen during the new-user guide and answers the warning dialog twice.
 * The negative button keeps the game running. The positive button finishes the activity and kills
 * the process.
 */
package com.ixronia.Challenger;

import static com.ixronia.Challenger.MainScreenGuideTest.newPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * Back on the main screen while the new-user guide runs. Its own class:
 * a guide run leaves the app's user data faked for the guide in this process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenGuideExitTest
{
	@Test
	public void backDuringTheGuideAsksBeforeLeaving() {
		// newPlayer returns once the guide's quick start layer is visible.
		Challenger c = newPlayer("OPENID_NEWCOMER");
		AppDriver.back();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask != null && ask.isShowing());
		assertEquals("尚未完成新手指引，下次启动将不再有指引！您真的要退出吗？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
		// The negative button only dismisses the dialog.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idle(200);
		assertTrue(!c.isFinishing());

		AppDriver.back();
		// A second back asks again, and this time the positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(200);
		assertTrue(c.isFinishing());
		// Leaving also kills the process, which ShadowProcess records.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
