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

/** J30 another player's profile, J33 the gift wall, J34 the talent wall (native graphics: rows measured as drawn). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest
{
	// The dialogs keep their instance in statics and open no second one while it shows
	@After
	public void close() {
		for (android.app.Dialog d : new java.util.ArrayList<>(ShadowDialog.getShownDialogs())) d.dismiss();
		AppDriver.closeAll();
	}

	static boolean loaded() {
		return AppDriver.until(() -> AppDriver.find("waitting_progressbar") == null, 10000);
	}

	static String text(View root, String name) {
		return ((TextView) root.findViewById(AppDriver.id(name))).getText().toString();
	}

	@Test
	public void otherPlayersProfileShowsHisInfoAndItsButtonGetsTheBudsBack() {
		AppDriver.toMain(AppDriver.ME);
		AppDriver.inRow("老王", "pk_player_head").performClick();
		assertTrue(loaded());
		String t = AppDriver.texts();
		assertTrue(t, t.contains("老王\nLv.2\n") && t.contains("本周人气：3") && t.contains("达人点数：0"));

		AppDriver.click("dlg_other_info_pkstate_bt"); // he never answered: get the 3 buds back
		assertTrue(AppDriver.until(() -> !AppDriver.allTexts().contains("对方未应战，可取回礼币"), 10000));
		assertNull("closed", AppDriver.find("dlg_other_info_pkstate_bt"));
		AppDriver.serverPlayer(AppDriver.ME, p -> assertEquals(33, p.getInt("b")));
	}

	@Test
	public void giftWallShowsThisWeeksAndAllGifts() {
		AppDriver.toMain(AppDriver.ME);
		AppDriver.click("player_head_area");
		assertTrue(loaded());
		AppDriver.click("btn_popular");
		View wall = AppDriver.top();
		assertEquals("本周人气：12", text(wall, "curweekpopValue"));
		assertEquals("4", text(wall, "tv_flower"));
		assertEquals("12", text(wall, "tv_flower_old"));
		assertEquals("0", text(wall, "tv_heart"));
		assertEquals("1", text(wall, "tv_heart_old"));
		assertEquals(View.INVISIBLE, wall.findViewById(R.id.iv_no_flower).getVisibility());
		assertEquals(View.VISIBLE, wall.findViewById(R.id.iv_no_heart).getVisibility());
		assertEquals(View.INVISIBLE, wall.findViewById(R.id.iv_no_heart_old).getVisibility());
		assertTrue("own wall can be shared", AppDriver.find("btn_flaunt") != null);
	}

	@Test
	public void talentWallShowsProgressOrTheEarnedMark() {
		AppDriver.toMain(AppDriver.ME);
		AppDriver.click("player_head_area");
		assertTrue(loaded());
		AppDriver.click("btn_self_master");
		assertTrue(loaded());
		GridView grid = (GridView) AppDriver.find("gv_master");
		assertEquals(2, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("历史风云", text(cell, "tv_pack"));
		assertEquals("兴趣达人", text(cell, "tv_master_category"));
		assertEquals(120, ((ProgressBar) cell.findViewById(R.id.pb_progress)).getProgress());
		assertEquals(View.GONE, cell.findViewById(R.id.iv_passtalent_icon).getVisibility());
		AppDriver.click("btn_close");
		AppDriver.click("btn_close");

		AppDriver.inRow("路人甲", "pk_player_head").performClick(); // his talent is earned (300)
		assertTrue(loaded());
		AppDriver.click("btn_master");
		assertTrue(loaded());
		assertNull("another's wall is not shared", AppDriver.find("btn_flaunt"));
		grid = (GridView) AppDriver.find("gv_master");
		cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("科学探索", text(cell, "tv_pack"));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_passtalent_icon).getVisibility());
		assertEquals(View.GONE, cell.findViewById(R.id.pb_progress).getVisibility());
	}
}
