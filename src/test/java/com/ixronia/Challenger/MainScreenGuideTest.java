/*
 * Signs in a new player and walks the new-user guide to its end. The guide first hides the hub's
 * functions and offers a quick start. It then shows one incoming challenge and runs the guide's
 * own PK. After that it leads into a first real PK with a pack and gift it picks out. Once the
 * finish layer is tapped, the guide step is finish and the hub's areas come back.
 */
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

/** A new player's first main screen: the new-user guide. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenGuideTest
{
	/**
	 * Signs in the given player and waits up to 20 s for the guide's quick start layer, which
	 * shows only when the guide runs.
	 */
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
		// guide8 shows once the quick start layer is tapped, and that layer is then hidden.
		assertTrue(AppDriver.until(() -> view(c, "guide8").getVisibility() == View.VISIBLE, 20000));
		assertEquals(View.GONE, view(c, "quick_start_layer").getVisibility());
		ListView mine = (ListView) view(c, "myturn_list");
		// The guide's turn list is filled asynchronously with exactly one challenge.
		assertTrue(AppDriver.until(() -> mine.getAdapter().getCount() == 1, 20000));
		assertTrue(texts(mine).contains("向你发起了挑战"));

		// the guide's own PK, then a first real one with the pack and gift it points at
		AppDriver.click("btn_do_something");
		playAnyAnswers();
		AppDriver.click("btn_close");
		// After the guide's PK, the again button leads to the first real PK. Pack 2 and the milk
		// tea gift are chosen for it.
		PkPlay.await("btn_again").performClick();
		PkPlay.await("iv_btn_2").performClick();
		AppDriver.click("tv_milktea");
		AppDriver.click("btn_start_game");
		playAnyAnswers();
		AppDriver.click("btn_close"); // 喊TA应战
		// The finish layer appears only after the real PK's result screen has been closed.
		assertTrue(AppDriver.until(() -> view(c, "guide_finish_layer").getVisibility() == View.VISIBLE, 20000));
		AppDriver.click("guide_finish_layer");
		AppDriver.idle(1000);
		// The guide step is a singleton's state, so it stays finish for the rest of this process.
		assertEquals(com.ixronia.Challenger.game.GuideManager.GuideStep.finish, com.ixronia.Challenger.game.GuideManager.instance().getGuideStep());
		assertEquals(View.VISIBLE, view(c, "functions_area").getVisibility());
		assertEquals(View.VISIBLE, view(c, "bottom_start_area").getVisibility());
		assertEquals(View.GONE, view(c, "guide_finish_layer").getVisibility());
	}

	/**
	 * Answers each of the nine questions with choice 1 once it has appeared, then waits for the
	 * result button. The answers need not be right.
	 */
	private static void playAnyAnswers() {
		for (int n = 1; n <= 9; n++) {
			PkPlay.waitQuestion(n);
			PkPlay.tap(1);
		}
		PkPlay.await("btn_check_result");
	}
}
