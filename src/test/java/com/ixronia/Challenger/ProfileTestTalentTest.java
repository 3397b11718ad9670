/*
 * Checks the talent wall on two profiles. On one's own, the first cell shows its pack, category
 * and progress bar, and the earned icon is gone. On another player's, whose talent is earned, the
 * icon replaces the bar and no share button is offered. Cells are built straight from the grid's
 * adapter, so what they show does not depend on which cells the grid has laid out.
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

/** The talent wall (a JVM of its own: a profile left open by another test answers late). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTestTalentTest
{
	// The dialogs keep their instance in statics and open no second one while it shows
	@After
	public void close() {
		for (android.app.Dialog d : new java.util.ArrayList<>(ShadowDialog.getShownDialogs())) d.dismiss();
		AppDriver.closeAll();
	}

	@Test
	public void talentWallShowsProgressOrTheEarnedMark() {
		AppDriver.toMain(AppDriver.ME);
		AppDriver.click("player_head_area");
		assertTrue(ProfileTest.loaded());
		AppDriver.click("btn_self_master");
		// The wall loads its own data behind the same progress bar, so the wait is repeated after
		// opening it.
		assertTrue(ProfileTest.loaded());
		GridView grid = (GridView) AppDriver.find("gv_master");
		assertEquals(2, grid.getAdapter().getCount());
		// Calling getView with a null convertView builds a fresh cell for position 0.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("历史风云", ProfileTest.text(cell, "tv_pack"));
		assertEquals("兴趣达人", ProfileTest.text(cell, "tv_master_category"));
		// Not yet earned: the bar carries the progress (120 here) and the earned icon is removed
		// from layout.
		assertEquals(120, ((ProgressBar) cell.findViewById(R.id.pb_progress)).getProgress());
		assertEquals(View.GONE, cell.findViewById(R.id.iv_passtalent_icon).getVisibility());
		// The first close leaves the wall and the second leaves the profile, which brings back the
		// main screen with the other player's row.
		AppDriver.click("btn_close");
		AppDriver.click("btn_close");

		AppDriver.inRow("路人甲", "pk_player_head").performClick(); // his talent is earned (300)
		assertTrue(ProfileTest.loaded());
		AppDriver.click("btn_master");
		assertTrue(ProfileTest.loaded());
		assertNull("another's wall is not shared", AppDriver.find("btn_flaunt"));
		grid = (GridView) AppDriver.find("gv_master");
		cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("科学探索", ProfileTest.text(cell, "tv_pack"));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_passtalent_icon).getVisibility());
		// Once earned, the icon shows and the bar is GONE, the reverse of the own unearned cell.
		assertEquals(View.GONE, cell.findViewById(R.id.pb_progress).getVisibility());
	}
}
