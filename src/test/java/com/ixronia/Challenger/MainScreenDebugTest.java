/*
 * Marks the installed app debuggable before signing in. The log button then opens a log viewer
 * that shows the captured log, and saving it reports the file it wrote.
 */
package com.ixronia.Challenger;

import static com.ixronia.Challenger.MainScreenTest.signedIn;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The log viewer of a debuggable build. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenDebugTest
{
	@Test
	public void theLogButtonOfADebugBuildShowsAndSavesTheLog() {
		Application app = RuntimeEnvironment.getApplication();
		// The flag is set before signedIn so the main screen created there already sees a
		// debuggable build.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		signedIn(AppDriver.ME);

		AppDriver.click("logbutton");
		// The viewer shows a progress bar while it collects the log, and the report is ready once
		// the bar is gone.
		assertTrue(AppDriver.until(() -> AppDriver.find("progressBar") == null && AppDriver.find("reportContent") != null, 20000));
		String log = ((TextView) AppDriver.find("reportContent")).getText().toString();
		// The log must contain activity lifecycle entries such as onResume.
		assertTrue(log, log.contains("onResume"));

		AppDriver.click("btnSave");
		AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(saved != null && saved.isShowing());
		// The save dialog names the file as sdcard/dtw_ followed by digits, an underscore and at
		// least one more character.
		assertTrue(((TextView) saved.findViewById(android.R.id.message)).getText().toString().matches("sdcard/dtw_\\d+_.+"));
	}
}
