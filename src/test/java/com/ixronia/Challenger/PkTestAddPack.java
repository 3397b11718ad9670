/*
 * Opens the add-pack dialog from the chooser's first "more" slot and switches between its special
 * and history tabs. It picks a history pack and checks that the slot fills, is marked chosen and
 * costs HP only. Then it starts the PK and checks the questions come from pack p3.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding a history pack (DlgAddPackage) to the pack chooser and playing it. */
@RunWith(RobolectricTestRunner.class)
public class PkTestAddPack
{
	@Test
	public void anAddedHistoryPackFillsTheThirdSlotAndIsPlayed() {
		AppDriver.toMain(AppDriver.ME);
		AppDriver.click("btn_big_start");
		assertTrue(AppDriver.until(() -> AppDriver.find("player1").hasOnClickListeners(), 20000));
		AppDriver.click("player1");
		PkPlay.await("iv_pack_more1");
		AppDriver.click("iv_pack_more1");

		PkPlay.await("gv_history_package");
		// OK stays disabled until a pack is picked.
		assertTrue(!AppDriver.find("add_sepecial_pkg_ok_btn").isEnabled());
		AppDriver.click("btn_special_package");
		assertEquals("天文地理", AppDriver.text("sepecial_package_name"));
		AppDriver.click("btn_history_package");
		assertEquals("历史风云", AppDriver.text("tv_pack"));
		// Tapping the pack image selects it, which is what lets OK go through.
		AppDriver.click("iv_pack");
		AppDriver.click("add_sepecial_pkg_ok_btn");

		// The added pack takes the first "more" slot and is marked chosen, its cost line names HP
		// only, and it gets its own delete button.
		assertEquals("历史风云", AppDriver.text("tv_pack_more_1"));
		assertEquals(View.VISIBLE, AppDriver.find("iv_choose_more_1").getVisibility());
		assertEquals("该题包需6体力", AppDriver.text("the_pkg_need_answercard_num"));
		assertTrue(AppDriver.find("del_sepecial_pkg_btn1") != null);
		AppDriver.click("btn_start_game");
		assertTrue(AppDriver.until(() -> "历史风云".equals(AppDriver.text("tv_question_type")), 20000));
		PkPlay.waitQuestion(1);
		// p3 is this pack's id in packs.json; a match only there proves the played question comes
		// from the added pack.
		assertTrue("a question of 历史风云", PkPlay.right("p3", AppDriver.text("tv_question_content")) > 0);
	}
}
