/*
 * Drives the signed-in main screen into the message centre and checks both of its tabs. It opens
 * on the chats tab because a chat message is unread. The system tab lists its messages oldest
 * first. Opening a chat from its row and closing it must return to the message centre and clear
 * that row's unread mark.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message centre, in a class of its own: MessageManager's worker thread outlives a test method and stalls in the next. */
@RunWith(RobolectricTestRunner.class)
public class ChatTestMessageCentreTest
{
	@Test
	public void messageCentreShowsSystemMessagesAndChatsAndOpensAChat() throws Exception {
		AppDriver.toMain(AppDriver.ME);
		AppDriver.click("btn_msgcenter"); // a new chat message: opens on the chats tab
		AppDriver.idle(1000);
		assertNotNull("unread mark", AppDriver.inRow("小明", "iv_has_msg"));
		// The chats tab must not show system message text.
		assertTrue(!AppDriver.texts().contains("新题包"));

		AppDriver.click("bt_sysmsg");
		// System messages load asynchronously, so the test polls for up to ten seconds for the
		// newest one.
		assertTrue(AppDriver.until(() -> AppDriver.texts().contains("小红送给你1朵花"), 10000));
		String t = AppDriver.texts();
		assertTrue("oldest first", t.indexOf("系统将于周三凌晨维护一小时") < t.indexOf("新题包【历史风云】已上线"));
		// The system tab must not show chat rows.
		assertTrue(!t.contains("小明"));

		AppDriver.click("bt_talkmsg");
		// The row's button opens the chat. The idle gives the chat window time to load its
		// history.
		AppDriver.inRow("小明", "btn_do_something").performClick();
		AppDriver.idle(1000);
		assertTrue(AppDriver.until(() -> AppDriver.texts().contains("敢来PK吗？"), 10000));
		AppDriver.click("btn_close"); // back to the message centre, not to his profile
		AppDriver.idle(500);
		assertTrue(AppDriver.texts().contains("消息中心"));
		assertNull(AppDriver.find("btn_talk"));
		// Opening the chat is what clears the unread mark on its row.
		assertNull("read", AppDriver.inRow("小明", "iv_has_msg"));
	}
}
