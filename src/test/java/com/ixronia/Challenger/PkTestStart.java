/*
 * Picks the second pack and the milk tea gift, then starts the PK. It checks the HP animation
 * plays first, takes 6 HP off the main screen's header and only then opens the PK. The PK must
 * play pack p2 against the chosen opponent, and the server must hold the spent HP and the staked
 * buds.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ixronia.ChallengerTX.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Choosing a pack and a gift, then starting the PK; the HP animation in between ("-6"
 * drops, the header loses the HP, then the PK opens).
 */
@RunWith(RobolectricTestRunner.class)
public class PkTestStart
{
	@Test
	public void theChosenPackIsPlayedAndTheGiftStakedAfterTheHpAnimation() {
		Challenger c = AppDriver.toMain(AppDriver.ME); // 30 buds, 40 HP
		AppDriver.click("btn_big_start");
		assertTrue(AppDriver.until(() -> AppDriver.find("player1").hasOnClickListeners(), 20000));
		AppDriver.click("player1");
		PkPlay.await("tv_pack_2");
		// The second slot's check mark shows that pack is chosen.
		AppDriver.click("iv_btn_2");
		AppDriver.click("tv_milktea"); // 11 buds
		assertEquals(View.VISIBLE, AppDriver.find("iv_choose_2").getVisibility());
		AppDriver.click("btn_start_game");

		// Start shows the HP animation first; the PK is not open yet.
		assertEquals("-6", AppDriver.text("iv_usehp"));
		assertTrue("no PK yet", AppDriver.find("tv_question_type") == null);
		// 300 ms in, the main screen's header has already lost the 6 HP.
		AppDriver.idle(300);
		assertEquals("34/100", ((TextView) c.findViewById(R.id.tv_hp)).getText().toString());

		assertTrue(AppDriver.until(() -> "科学探索".equals(AppDriver.text("tv_question_type")), 20000));
		assertTrue("animation gone", AppDriver.find("iv_usehp") == null);
		assertEquals("小明", AppDriver.text("tv_challenger_name"));
		PkPlay.waitQuestion(1);
		// p2 is this pack's id in packs.json.
		assertTrue("a question of that pack", PkPlay.right("p2", AppDriver.text("tv_question_content")) > 0);
		// 30 buds minus 11 staked leaves 19, and 40 HP minus 6 leaves 34.
		AppDriver.serverPlayer(AppDriver.ME, p -> {
			assertEquals(19, p.getInt("b"));
			assertEquals(34, p.getInt("t"));
		});
	}
}
