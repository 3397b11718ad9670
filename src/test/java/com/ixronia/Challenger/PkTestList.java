/*
 * Fills both turns with PKs played through server calls, reloads the main screen, and opens the
 * full PK list from either "more" button. rowButton scrolls the list to the row holding a text and
 * returns its button. Each kind of row is then checked: a disabled wait, taking back the buds,
 * opening a finished PK's outcome and accepting a challenge. Each of these also closes the list.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "more" PK list (DlgPKList, my turn first) and its rows' actions. */
@RunWith(RobolectricTestRunner.class)
public class PkTestList
{
	/** A new challenge played to its end by another client of player from. */
	private static void challenge(String from, String to) throws Exception {
		// Starts a PK in pack p3 with no gift and pk_type 0, then finishes it with the pkid the
		// server returned. The finish sends score 900 and nine answers of option 1, each with 9.0
		// s left.
		JSONObject d = PkPlay.server("pk_start", from, "openid2", to, "pkid", 0, "type", "p3", "b", 0, "pk_type", 0).getJSONObject("d");
		PkPlay.server("pk_finish", from, "openid2", to, "pkid", d.getInt("pkid"), "score", 900, "b", 0,
				"a", "1,9.0,1,9.0,1,9.0,1,9.0,1,9.0,1,9.0,1,9.0,1,9.0,1,9.0");
	}

	/** Opens the list of my turn and scrolls to the row holding text; returns its button. */
	private static View rowButton(String text) {
		AppDriver.click("btn_myturn_more");
		// The list loads asynchronously and is ready once its progress bar is gone.
		assertTrue(AppDriver.until(() -> AppDriver.find("challenger_list") != null && AppDriver.find("waiting_progressbar") == null, 20000));
		ListView lv = (ListView) AppDriver.find("challenger_list");
		for (int i = 0; i < lv.getCount(); i++) {
			// Rows are built only while visible, so each position is scrolled into view before its
			// row is searched for.
			lv.setSelection(i);
			AppDriver.idle(100);
			View b = AppDriver.inRow(text, "btn_do_something");
			if (b != null) return b;
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void rowsAcceptGetBudsBackShowResultsOrWait() throws Exception {
		AppDriver.toMain(AppDriver.ME);
		for (String other : new String[] { "OPENID_B", "OPENID_C", "OPENID_D", "QQ_NEW1", "QQ_NEW2" }) {
			challenge(other, AppDriver.ME);
			challenge(AppDriver.ME, other);
		} // eight PKs in my turn and six in theirs now, the main screen shows five of each
		Challenger.Refresh();
		assertTrue(AppDriver.until(() -> AppDriver.find("btn_myturn_more") != null && AppDriver.find("btn_theirturn_more") != null, 20000));

		AppDriver.click("btn_theirturn_more"); // the same list, scrolled to their turn
		assertTrue(AppDriver.until(() -> AppDriver.find("challenger_list") != null && AppDriver.find("waiting_progressbar") == null, 20000));
		AppDriver.idle(300);
		ListView lv = (ListView) AppDriver.find("challenger_list");
		// My-turn rows come first, positions 0-7, so their turn starts at position 8 at the top.
		assertEquals(8, lv.getFirstVisiblePosition());
		assertTrue(AppDriver.text("pk_player_status").startsWith("等待对方应战")); // the first row shown
		AppDriver.click("btn_close");

		// A PK waiting on the other player offers only a disabled button.
		assertTrue("their turn, after mine: waiting", !rowButton("等待对方应战 (0 vs 0)").isEnabled());

		rowButton("对方未应战，可取回礼币 (0 vs 0)").performClick(); // 老王 never answered
		assertTrue(AppDriver.until(() -> AppDriver.find("challenger_list") == null, 20000));
		// The staked buds come back on the server.
		AppDriver.serverPlayer(AppDriver.ME, p -> assertEquals(33, p.getInt("b")));

		// A finished PK opens its outcome straight away and closes the list.
		rowButton("对方已完成，快查看结果 (2 vs 0)").performClick(); // 小红 answered
		assertEquals("向TA送出了棒棒糖", PkPlay.text(PkPlay.await("tv_flower_add")));
		assertEquals("2100", AppDriver.text("tv_my_score"));
		assertEquals("1700", AppDriver.text("tv_op_score"));
		assertNull(AppDriver.find("challenger_list"));
		AppDriver.click("btn_close");

		// Found by the challenger's name; his row's button accepts the challenge.
		rowButton("小明").performClick(); // his challenge
		assertTrue(AppDriver.until(() -> "小明".equals(AppDriver.text("tv_challenger_name")), 20000));
		assertNull(AppDriver.find("challenger_list"));
	}
}
