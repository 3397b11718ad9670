/*
 * Opens another player's profile from the main screen's list row and checks his name, level,
 * weekly popularity and talent points. It then uses the profile's state button to take back the
 * buds of a challenge he never answered, and confirms the new balance on the server. The loaded
 * and text helpers are shared with the gift and talent wall tests, which wait on the same progress
 * bar and read TextViews the same way.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixronia.ChallengerTX.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Another player's profile (native graphics: rows measured as drawn); the gift and talent walls are in classes of their own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest
{
	// The dialogs keep their instance in statics and open no second one while it shows
	@After
	public void close() {
		// The shown-dialog list is copied before dismissing, so the loop does not walk a list that
		// dismissing may change.
		for (android.app.Dialog d : new java.util.ArrayList<>(ShadowDialog.getShownDialogs())) d.dismiss();
		AppDriver.closeAll();
	}

	/**
	 * Returns true once the loading progress bar is gone, and false if it still shows after 10
	 * seconds; walls opened from a profile load with the same bar.
	 */
	static boolean loaded() {
		return AppDriver.until(() -> AppDriver.find("waitting_progressbar") == null, 10000);
	}

	/**
	 * Throws if the named view is missing, or is not a TextView, under the given root.
	 */
	static String text(View root, String name) {
		return ((TextView) root.findViewById(AppDriver.id(name))).getText().toString();
	}

	@Test
	public void otherPlayersProfileShowsHisInfoAndItsButtonGetsTheBudsBack() {
		AppDriver.toMain(AppDriver.ME);
		AppDriver.inRow("老王", "pk_player_head").performClick();
		assertTrue(loaded());
		String t = AppDriver.texts();
		// The whole visible text is the assertion message, so a failure shows what the profile did
		// show.
		assertTrue(t, t.contains("老王\nLv.2\n") && t.contains("本周人气：3") && t.contains("达人点数：0"));

		AppDriver.click("dlg_other_info_pkstate_bt"); // he never answered: get the 3 buds back
		assertTrue(AppDriver.until(() -> !AppDriver.allTexts().contains("对方未应战，可取回礼币"), 10000));
		assertNull("closed", AppDriver.find("dlg_other_info_pkstate_bt"));
		// Taking the 3 buds back is expected to raise the stored balance to 33.
		AppDriver.serverPlayer(AppDriver.ME, p -> assertEquals(33, p.getInt("b")));
	}
}
