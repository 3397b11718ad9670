/*
 * Signing in and reaching the stages goes through openStages, optionally after an edit of the
 * server's player that sets exam scores. The stage test reads each exam button's background
 * drawable to check its stars or lock. During a game, the answer helpers look up the shown
 * question in the server's pack file to learn its right answer. They wait until the question is
 * answerable, click the right or a wrong enabled choice, and wait for the question counter to move
 * on.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixronia.ChallengerTX.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The story stages: periods, exams with their stars and locks; helpers for the other StoryTest classes. */
@RunWith(RobolectricTestRunner.class)
public class StoryTest
{
	@After
	public void tearDown() {
		// Closes every activity after each test so screens left by one test do not carry into the
		// next.
		AppDriver.closeAll();
	}

	/** Signs in (setup runs on the stand-in's player first) and opens the story stages from the activity centre. */
	static void openStages(String openid, AppDriver.PlayerEdit setup) {
		AppDriver.toMain(openid, setup);
		AppDriver.click("btn_active");
		ActivityTest.in(ActivityTest.row("闯关考试"), "btn_go").performClick();
		// The stages count as loaded only once the periods pager exists and the loading layer has
		// gone, so later lookups do not hit a half-built screen.
		assertTrue("stages loaded", AppDriver.until(() -> AppDriver.find("periodsPager") != null && AppDriver.find("loading_layer") == null, 5000));
	}

	/** Sets the player's story progress on the stand-in: exam id, best score, ... */
	static AppDriver.PlayerEdit progress(Object... cidScore) {
		return p -> {
			JSONObject prog = new JSONObject();
			// Arguments alternate exam id and score, so progress("e11", 650, "e12", 350) puts
			// {"e11":650,"e12":350}. The whole prog object is replaced, so exams not named lose
			// any score the player had. An odd count throws ArrayIndexOutOfBoundsException when
			// the edit runs.
			for (int i = 0; i < cidScore.length; i += 2) prog.put((String) cidScore[i], cidScore[i + 1]);
			p.put("prog", prog);
		};
	}

	/** The exam button (single_barrier_one/two/three) in the row of this theme. */
	static View exam(String theme, String button) {
		View v = AppDriver.inRow(theme, button);
		// Throws instead of returning null so a missing exam fails the test at the lookup, not
		// later with a NullPointerException.
		if (v == null) throw new AssertionError("no exam " + button + " in " + theme);
		return v;
	}

	static int background(View v) {
		// Returns the resource id the background drawable was created from, which tests compare
		// with R.drawable values to read stars or a lock.
		return Shadows.shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The right answer's text of a question of the stand-in's story pack, or null while no whole question shows. */
	static String rightText(String question) throws Exception {
		// The pack file is read relative to the working directory on every call, so tests must run
		// where stubs/gameserver exists.
		JSONArray qs = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/gameserver/data/packs.json")), "UTF-8"))
				.getJSONObject("packs").getJSONObject("s1").getJSONArray("qs");
		for (int i = 0; i < qs.length(); i++)
			if (qs.getJSONArray(i).getString(0).equals(question)) return qs.getJSONArray(i).getString(qs.getJSONArray(i).getInt(5));
		return null;
	}

	/**
	 * Whether a question can be answered: fully typed out (until then the last question's text
	 * stays), with its right answer among the choices and a choice enabled.
	 */
	static boolean questionReady() {
		try {
			String r = rightText(AppDriver.text("tv_question_content"));
			boolean mine = false, enabled = false;
			for (int i = 1; i <= 4; i++) {
				// A null right answer, while the question is still being typed, keeps mine false,
				// so the poll keeps waiting.
				mine |= r != null && r.equals(AppDriver.text("tv_choice_answer" + i));
				// One enabled choice is enough, which also covers the state after the eraser has
				// disabled two.
				enabled |= AppDriver.find("btn_choice" + i) != null && AppDriver.find("btn_choice" + i).isEnabled();
			}
			return mine && enabled;
		} catch (Exception e) {
			// Wraps the checked exception because this method is passed to until as a polling
			// lambda that cannot throw it.
			throw new RuntimeException(e);
		}
	}

	/** The number (1-4) of the choice that holds the shown question's right answer (wrong = false: another shown one). */
	static int choice(boolean right) throws Exception {
		String r = rightText(AppDriver.text("tv_question_content"));
		for (int i = 1; i <= 4; i++)
			if (r.equals(AppDriver.text("tv_choice_answer" + i)) == right && AppDriver.find("btn_choice" + i).isEnabled()) return i;
		throw new AssertionError("no choice");
	}

	/** Answers the shown question (waiting for it) and waits until the next one shows or the game ends. */
	static void answer(boolean right) throws Exception {
		assertTrue("question shown", AppDriver.until(StoryTest::questionReady, 8000));
		// The question count is captured before the click so the wait below can tell when it
		// changes.
		final String q = AppDriver.text("tv_question_content"), n = AppDriver.text("tv_question_count");
		AppDriver.click("btn_choice" + choice(right));
		// Only a right answer waits for the next question or the game-end notice, and a 3 s
		// timeout just returns. After a wrong answer the next call's questionReady wait covers the
		// gap.
		if (right) AppDriver.until(() -> !n.equals(AppDriver.text("tv_question_count")) || AppDriver.find("game_notice_layer") != null, 3000);
	}

	@Test
	public void stagesShowThePeriodsAndEachExamsStarsOrLock() {
		// three, one and one star: 5 of the 4 stars the first period needs, so the next period opens
		openStages(AppDriver.ME, progress("e11", 650, "e12", 350, "e13", 50));
		String t = AppDriver.texts();
		// The visible texts are joined with newlines, so these check the period tabs and each
		// row's labels in order.
		assertTrue(t, t.contains("小学\n中学\n大学") && t.contains("热身\n第一关\n第二关\n第三关") && t.contains("常识\n第一关\n第二关"));

		assertEquals(R.drawable.single_barrier_open3_btn, background(exam("热身", "single_barrier_one")));
		assertEquals(R.drawable.single_barrier_open1_btn, background(exam("热身", "single_barrier_two")));
		assertEquals(R.drawable.single_barrier_open1_btn, background(exam("热身", "single_barrier_three")));
		// the first exam of the next period is open, the one after it locked
		assertEquals(R.drawable.single_barrier_open_btn, background(exam("常识", "single_barrier_one")));
		assertTrue(exam("常识", "single_barrier_one").isEnabled());
		assertEquals(R.drawable.single_barrier_locked_bg, background(exam("常识", "single_barrier_two")));
		assertFalse(exam("常识", "single_barrier_two").isEnabled());

		// The open exam's status screen is checked by title before going back to the stages and
		// then to the activity centre.
		exam("常识", "single_barrier_one").performClick();
		assertEquals("第一关", AppDriver.text("tv_title"));
		AppDriver.back();
		AppDriver.click("btn_back");
		assertTrue("back in the activity centre", AppDriver.find("lv_activities") != null);
	}
}
