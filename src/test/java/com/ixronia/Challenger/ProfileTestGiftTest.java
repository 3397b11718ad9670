/*
 * Opens the player's own profile, then its gift wall, and checks this week's and all-time counts
 * for each gift kind. It also checks which "none" image shows for an empty count, and that one's
 * own wall offers the share button. The waiting and text reading come from ProfileTest's helpers.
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

/** The gift wall (a JVM of its own: a profile left open by another test answers late). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTestGiftTest
{
	// The dialogs keep their instance in statics and open no second one while it shows
	@After
	public void close() {
		// Dismissing every shown dialog and closing all screens leaves nothing of this test open
		// for a later one in the same process.
		for (android.app.Dialog d : new java.util.ArrayList<>(ShadowDialog.getShownDialogs())) d.dismiss();
		AppDriver.closeAll();
	}

	@Test
	public void giftWallShowsThisWeeksAndAllGifts() {
		AppDriver.toMain(AppDriver.ME);
		AppDriver.click("player_head_area");
		assertTrue(ProfileTest.loaded());
		AppDriver.click("btn_popular");
		// The lookups below go through the view returned by top, that is the wall just opened,
		// rather than through the profile beneath it.
		View wall = AppDriver.top();
		assertEquals("本周人气：12", ProfileTest.text(wall, "curweekpopValue"));
		assertEquals("4", ProfileTest.text(wall, "tv_flower"));
		assertEquals("12", ProfileTest.text(wall, "tv_flower_old"));
		assertEquals("0", ProfileTest.text(wall, "tv_heart"));
		assertEquals("1", ProfileTest.text(wall, "tv_heart_old"));
		// A "none" image is visible only where its count is zero. This week's hearts are 0, so
		// iv_no_heart shows, while this week's flowers (4) and all-time hearts (1) keep theirs
		// invisible.
		assertEquals(View.INVISIBLE, wall.findViewById(R.id.iv_no_flower).getVisibility());
		assertEquals(View.VISIBLE, wall.findViewById(R.id.iv_no_heart).getVisibility());
		assertEquals(View.INVISIBLE, wall.findViewById(R.id.iv_no_heart_old).getVisibility());
		assertTrue("own wall can be shared", AppDriver.find("btn_flaunt") != null);
	}
}
