/*
 * Plays a full daily challenge under Robolectric. It opens the centre through ActivityTest's
 * helpers and waits for each question. Each one is answered with the right choice, looked up in
 * the local server's question packs. At the end it checks on the server that the score sheet
 * appeared, stamina was spent and the day's best score was stored. questionShown is also used by
 * ActivityTestTalent to detect a game's start.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The daily challenge: the PK game in activity mode. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTestDaily
{
	@After
	public void tearDown() {
		AppDriver.closeAll();
	}

	/** The number (1-4) of the right choice of the shown PK question, from the stand-in's question packs. */
	static int rightChoice() throws Exception {
		String content = AppDriver.text("tv_question_content");
		// Each pack's qs holds arrays whose element 0 is the question text and element 5 the
		// number of the right choice; the shown content may carry a prefix, hence endsWith.
		JSONObject ps = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/gameserver/data/packs.json")), "UTF-8")).getJSONObject("packs");
		for (java.util.Iterator<String> it = ps.keys(); it.hasNext(); ) {
			JSONArray qs = ps.getJSONObject(it.next()).getJSONArray("qs");
			for (int i = 0; i < qs.length(); i++)
				if (content.endsWith(qs.getJSONArray(i).getString(0))) return qs.getJSONArray(i).getInt(5);
		}
		throw new AssertionError("unknown question " + content);
	}

	static boolean questionShown() {
		View b = AppDriver.find("btn_choice1");
		return b != null && b.isEnabled() && AppDriver.text("tv_question_content").contains("？");
	}

	@Test
	public void dailyChallengePlaysTheBestRecordOfTheDayAndKeepsTheScore() throws Exception {
		ActivityTest.openCentre(AppDriver.ME);
		ActivityTest.in(ActivityTest.row("每日挑战"), "btn_go").performClick();
		assertTrue("the game starts", AppDriver.until(ActivityTestDaily::questionShown, 8000));
		String t = AppDriver.texts();
		assertTrue(t, t.contains("小明") && t.contains("生活常识"));

		// After each click, waits until the question text changes or the score sheet appears, so
		// the next round never answers the same question twice.
		for (int q = 0; q < 9; q++) {
			assertTrue("question " + (q + 1), AppDriver.until(ActivityTestDaily::questionShown, 8000));
			String content = AppDriver.text("tv_question_content");
			AppDriver.click("btn_choice" + rightChoice());
			AppDriver.until(() -> !content.equals(AppDriver.text("tv_question_content")) || AppDriver.allTexts().contains("本局成绩"), 5000);
		}
		assertTrue("score sheet", AppDriver.until(() -> AppDriver.allTexts().contains("本局成绩"), 8000));
		AppDriver.serverPlayer(AppDriver.ME, p -> {
			// Together with the talent test's 15 spent leaving 25, these values imply the player
			// starts with 40 stamina.
			assertEquals("6 HP spent", 34, p.getInt("t"));
			assertTrue("the day's best kept", p.getInt("ds") > 0);
		});
	}
}
