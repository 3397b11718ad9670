package com.ixronia.Challenger;

import static com.ixronia.Challenger.MainScreenTest.text;
import static com.ixronia.Challenger.MainScreenTest.texts;
import static com.ixronia.Challenger.MainScreenTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A new player's first main screen: the new-user guide (job J9). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenGuideTest
{
	static Challenger newPlayer(String openid) {
		final Challenger c = AppDriver.toMain(openid);
		assertTrue(AppDriver.until(() -> view(c, "quick_start_layer").getVisibility() == View.VISIBLE, 20000));
		return c;
	}

	@Test
	public void aNewPlayerIsWelcomedAndOfferedAFirstChallenge() {
		final Challenger c = newPlayer("OPENID_NEWCOMER");
		// the guide's header: no coins yet, level 1; the hub's functions wait for the guide's end
		assertEquals("0", text(c, "tv_coin"));
		assertEquals("Lv.1", text(c, "tv_level"));
		assertEquals(View.GONE, view(c, "functions_area").getVisibility());
		assertEquals(View.GONE, view(c, "bottom_start_area").getVisibility());

		AppDriver.click("quick_start_layer");
		assertTrue(AppDriver.until(() -> view(c, "guide8").getVisibility() == View.VISIBLE, 20000));
		assertEquals(View.GONE, view(c, "quick_start_layer").getVisibility());
		ListView mine = (ListView) view(c, "myturn_list");
		assertTrue(AppDriver.until(() -> mine.getAdapter().getCount() == 1, 20000));
		assertTrue(texts(mine).contains("向你发起了挑战"));
	}
}
