/*
 * Makes the PK list call unreachable before the main screen loads. The error dialog must then
 * appear with the waiting layer lifted. A retry while the call is still down must bring up a new
 * dialog. A retry once it is back must fill the turn list and leave no dialog.
 */
package com.ixronia.Challenger;

import static com.ixronia.Challenger.MainScreenTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The network error dialog of the main screen and its retry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenNetworkErrorTest
{
	@Test
	public void theListsOutOfReachShowTheErrorDialogAndItsRetryReloads() {
		// Only get_pk_list fails; the other server calls still answer.
		AppDriver.unreachable("get_pk_list");
		final Challenger c = AppDriver.toMain(AppDriver.ME);
		assertTrue(AppDriver.until(() -> AppDriver.find("btn_error") != null, 20000));
		assertEquals(View.GONE, view(c, "waiting_layer").getVisibility());

		// still out of reach: the retry ends in the dialog again
		final View first = AppDriver.find("btn_error");
		AppDriver.click("btn_error");
		// A different btn_error instance shows that the retry built a new dialog instead of
		// leaving the old one up.
		assertTrue(AppDriver.until(() -> AppDriver.find("btn_error") != null && AppDriver.find("btn_error") != first, 20000));

		// null makes every call reachable again.
		AppDriver.unreachable(null);
		AppDriver.click("btn_error");
		// Three rows is the number of my-turn games this player has on the server.
		assertTrue(AppDriver.until(() -> ((ListView) view(c, "myturn_list")).getAdapter().getCount() == 3, 20000));
		AppDriver.idle(1000);
		// The idle second gives a late failure time to bring the dialog back, and none must
		// appear.
		assertTrue(AppDriver.find("btn_error") == null);
	}
}
