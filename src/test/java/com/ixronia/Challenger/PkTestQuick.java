/*
 * Logs in as another player whose turn holds one PK and uses the quick-PK button. It goes straight
 * to the pack chooser and starts a PK, which must be against the second of his random players.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Quick PK against the second random player. */
@RunWith(RobolectricTestRunner.class)
public class PkTestQuick
{
	@Test
	public void quickPkChallengesTheSecondRandomPlayer() {
		AppDriver.toMain("OPENID_D"); // one PK in his turn: the quick button shows
		assertTrue(AppDriver.until(() -> AppDriver.find("btn_quick_new_game") != null, 20000));
		// Quick PK skips the new-challenge dialog.
		AppDriver.click("btn_quick_new_game");
		assertEquals("生活常识", PkPlay.text(PkPlay.await("tv_pack_1")));
		AppDriver.click("btn_start_game");
		// random players for him: 老王, 小红, 小明
		assertTrue(AppDriver.until(() -> "小红".equals(AppDriver.text("tv_challenger_name")), 20000));
	}
}
