/*
 * Launches Splash against the test server for AppDriver.ME and checks the notice popup. Its HTML
 * loads into a web view, a web link is handed to an external ACTION_VIEW intent, and the close
 * button removes the popup. After sign-in the same notice is not shown again. Once the server's
 * notice text is changed by reflection, reopening the main screen shows the new one. Its in-app
 * invite link closes the popup and opens pack selection.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/** The notice popup at start and its links; each notice text shows once per process. */
@RunWith(RobolectricTestRunner.class)
public class SystemTestNotice
{
	@After
	public void tearDown() {
		AppDriver.closeAll();
	}

	/** The notice popup's web view, once it is shown. */
	static WebView notice() {
		// The container exists only while the popup shows, and the web view is its first child.
		assertTrue("notice shown", AppDriver.until(() -> AppDriver.find("webcontainer") != null, 5000));
		return (WebView) ((ViewGroup) AppDriver.find("webcontainer")).getChildAt(0);
	}

	/** Sets the notice text the stand-in serves. */
	static void serverNotice(String html) throws Exception {
		// Reaches the server's static game field and its misc JSON by reflection, so the notice
		// can change while the server runs.
		java.lang.reflect.Field f = GameServer.class.getDeclaredField("game");
		f.setAccessible(true);
		Object game = f.get(null);
		java.lang.reflect.Field misc = game.getClass().getDeclaredField("misc");
		misc.setAccessible(true);
		synchronized (game) {
			((org.json.JSONObject) misc.get(game)).put("notice", html);
		}
	}

	@Test
	public void noticeAtStartAndItsLinks() throws Exception {
		AppDriver.startServer(AppDriver.ME);
		System.setProperty("qq.invite_openids", "OPENID_A");
		AppDriver.launch(Splash.class, new Intent(), null, -1);
		WebView web = notice();
		assertTrue(Html.fromHtml(shadowOf(web).getLastLoadDataWithBaseURL().data).toString().contains("新题包【历史风云】上线"));
		WebViewClient client = shadowOf(web).getWebViewClient();
		// true means the web view does not load the link itself; the app opens it through an
		// intent, recorded in AppDriver.external.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.example.com/news"));
		AppDriver.idle(100);
		Intent opened = AppDriver.external.get(AppDriver.external.size() - 1).intent;
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("http://www.example.com/news"), opened.getData());
		AppDriver.click("btn_close");
		assertNull(AppDriver.find("webcontainer"));

		AppDriver.click("btn_qqlogin");
		assertTrue("main screen", AppDriver.until(() -> AppDriver.current() instanceof Challenger, 10000));
		AppDriver.idle(2000);
		// Idling 2 s on the main screen gives any notice check time to run before asserting that
		// none shows.
		assertNull("the same notice is not shown twice", AppDriver.find("webcontainer"));
		serverNotice("<html><body><a href=\"dtw://click_invite\">邀请好友</a></body></html>");
		AppDriver.click("btn_setting");
		AppDriver.idle(300);
		// Leaving settings and returning brings the main screen back, where the new notice text is
		// expected to show.
		AppDriver.back();
		AppDriver.idle(300);
		web = notice();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "dtw://click_invite");
		AppDriver.idle(1000);
		assertNull("notice closed", AppDriver.find("webcontainer"));
		assertTrue("invited friends are offered a pack", AppDriver.texts().contains("选择题包"));
	}
}
