/*
 * Checks chat end to end under Robolectric. After sign-in, the first test opens a friend's chat
 * from a player head and sends text with an emoticon. It reads what the other side received
 * through the server's API and posts a reply as that side. It then waits for the app to fetch the
 * reply, and checks that a non-friend's profile offers no chat. The second test checks that every
 * picker code maps to its drawable and that ExpressionUtil turns codes into four-character
 * ImageSpans.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronia.Challenger.chat.ExpressionUtil;
import com.ixronia.Challenger.chat.Expressions;
import com.ixronia.Challenger.game.Constant;
import com.ixronia.ChallengerTX.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat with a friend and the emoticon rule it rests on (the message centre is in ChatTestMessageCentreTest, a JVM of its own). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest
{
	/** A call to the stand-in as another client would make it (plain query parameters). */
	static JSONObject api(String action, String query) throws Exception {
		// The named host is not contacted directly: the http.proxyHost and proxyPort set by
		// AppDriver.startServer send the request to the local server.
		try (InputStream in = new URL("http://api.game.example/api/" + action + ".php?" + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** What the player fetches of the chat messages from another (fetching takes them from the server). */
	static JSONArray chatsFor(String openid, String from) {
		try {
			return api("fetch_chat", "openid=" + openid + "&openid2=" + from).getJSONObject("d").getJSONArray("msg");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The chat row at position as the list draws it: the text of its shown bubble. */
	static TextView bubble(ListView list, int position) {
		// Asks the adapter for a fresh row rather than the list's child, so a position scrolled
		// off screen still yields a view.
		View row = list.getAdapter().getView(position, null, list);
		TextView my = row.findViewById(R.id.tv_msg_my), his = row.findViewById(R.id.tv_msg_his);
		// Each row holds both bubbles and shows one; the shown one tells whether the message is
		// the player's own or the other side's.
		return my.getVisibility() == View.VISIBLE ? my : his;
	}

	static int imageAt(CharSequence text, int start) {
		Spanned s = (Spanned) text;
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		// Returns the span's length when the text has exactly one ImageSpan and it starts at
		// start, else -1; a code placed after two characters, as in the typed message, gives 4 at
		// start 2.
		return spans.length == 1 && s.getSpanStart(spans[0]) == start ? s.getSpanEnd(spans[0]) - start : -1;
	}

	@Test
	public void chatWithAFriendSendsTextAndEmoticonsAndFetchesTheReplyButNotWithAStranger() throws Exception {
		AppDriver.toMain(AppDriver.ME);
		AppDriver.inRow("小明", "pk_player_head").performClick(); // unread messages: the head opens the chat
		final ListView list = (ListView) AppDriver.find("list");
		assertTrue("his message fetched", AppDriver.until(() -> list.getAdapter().getCount() == 1, 10000));
		assertEquals("敢来PK吗？", bubble(list, 0).getText().toString());

		AppDriver.click("btn_send"); // nothing typed: nothing sent
		AppDriver.type("et_msg", "你好");
		AppDriver.click("btn_face");
		AppDriver.idle(300);
		GridView page = (GridView) ((ViewPager) AppDriver.find("viewpager")).getChildAt(0);
		// Clicks the second cell of the first emoticon page; the code it inserts lands after the
		// two typed characters.
		page.performItemClick(page.getChildAt(1), 1, 1);
		EditText et = (EditText) AppDriver.find("et_msg");
		assertEquals("你好f001", et.getText().toString());
		assertEquals(4, imageAt(et.getText(), 2));
		AppDriver.click("btn_send");
		AppDriver.idle(1000);
		assertEquals("", et.getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(4, imageAt(bubble(list, 1).getText(), 2));

		// Holds what was fetched across polls: a fetch removes the messages from the server, so a
		// second call would come back empty.
		JSONArray[] got = { new JSONArray() }; // kept: fetching takes them
		// The || stops once a fetch returned something, so chatsFor is not called again after the
		// messages were taken.
		assertTrue("reached him", AppDriver.until(() -> got[0].length() > 0 || (got[0] = chatsFor("OPENID_A", "OPENID_ME")).length() > 0, 10000));
		assertEquals("only the typed message", 1, got[0].length());
		assertEquals("你好f001", new JSONObject(got[0].getJSONObject(0).getString("c")).getString("m"));

		api("send_chat", "openid=OPENID_A&openid2=OPENID_ME&msg=" + URLEncoder.encode("{\"m\":\"好f002\"}", "UTF-8"));
		// Allows up to a minute for the app to fetch the reply; the test itself does nothing to
		// trigger the fetch.
		assertTrue("his answer fetched", AppDriver.until(() -> list.getAdapter().getCount() == 3, 60000));
		TextView his = bubble(list, 2);
		assertEquals(R.id.tv_msg_his, his.getId());
		assertEquals("好f002", his.getText().toString());
		assertEquals(4, imageAt(his.getText(), 1));

		AppDriver.click("btn_close"); // back to his profile, which shows the last message
		assertTrue(AppDriver.until(() -> AppDriver.find("tv_talk_last_msg") != null, 10000));
		assertEquals("好f002", ((TextView) AppDriver.find("tv_talk_last_msg")).getText().toString());
		AppDriver.click("btn_close");

		AppDriver.inRow("路人甲", "pk_player_head").performClick(); // not a friend, never played to the end
		assertTrue(AppDriver.until(() -> AppDriver.texts().contains("路人甲"), 10000));
		assertNotNull(AppDriver.find("not_talk_toast"));
		assertNull("no way to chat", AppDriver.find("btn_talk"));
	}

	@Test
	public void emoticonCodesBecomeTheirPicturesAndOtherTextStaysText() throws Exception {
		int[][] images = { Expressions.expressionImgs, Expressions.expressionImgs1, Expressions.expressionImgs2 };
		String[][] names = { Expressions.expressionImgNames, Expressions.expressionImgNames1, Expressions.expressionImgNames2 };
		for (int p = 0; p < 3; p++)
			for (int i = 0; i < 24; i++) {
				// the picker puts the name without its delimiters into the text
				String code = names[p][i].substring(1, names[p][i].length() - 1);
				assertEquals(code, images[p][i], R.drawable.class.getField(code).getInt(null));
				assertEquals(code, 4, imageAt(ExpressionUtil.getExpressionString(RuntimeEnvironment.getApplication(), code, Constant.zhengze), 0));
			}
		Spanned s = ExpressionUtil.getExpressionString(RuntimeEnvironment.getApplication(), "f099好f000f071", Constant.zhengze);
		assertEquals("f099好f000f071", s.toString());
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		// f099 matches no code, so the spans fall on f000 at 5 and f071 at 9: f099 and the one
		// character take 0 to 4, and f000 takes 5 to 8.
		assertEquals("f099 is no code and stops nothing", 2, spans.length);
		int a = s.getSpanStart(spans[0]), b = s.getSpanStart(spans[1]);
		assertEquals(5, Math.min(a, b));
		assertEquals(9, Math.max(a, b));
	}
}
