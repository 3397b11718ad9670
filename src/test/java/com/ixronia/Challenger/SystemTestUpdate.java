/*
 * Sets the offered version and note through system properties, then opens the main screen, whose
 * update check must show a dialog with version 2 and the note. The positive button closes it. With
 * the offered version lowered to the app's own 1, a direct CheckUpdate call must open no new
 * dialog, shown by the latest dialog still being the first one.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.ixronia.Challenger.util.UpdateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check that the main screen starts. */
@RunWith(RobolectricTestRunner.class)
public class SystemTestUpdate
{
	@Test
	public void aNewerVersionOpensTheUpdateDialogAndNoNewerOneOpensNothing() {
		System.setProperty("umeng.update.version", "2"); // the app is versionCode 1
		System.setProperty("umeng.update.note", "新增天文地理题包");
		AppDriver.toMain(AppDriver.ME);
		assertTrue(AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(AppDriver.texts(), AppDriver.texts().contains("最新版本：2\n新增天文地理题包"));
		AppDriver.click("button1");
		assertFalse(offer.isShowing());

		System.setProperty("umeng.update.version", "1");
		UpdateUtil.instance().CheckUpdate(); // as the main screen's checker runs it
		AppDriver.idle(500);
		// assertSame compares identity, so any new dialog, even one with the same text, would fail
		// here.
		assertSame("nothing opened", offer, ShadowAlertDialog.getLatestAlertDialog());
	}
}
