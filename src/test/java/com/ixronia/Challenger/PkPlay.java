/*
 * Helpers the PK tests share, built on AppDriver and the test server. right(content) finds the
 * shown question's right option by trying every pack in packs.json through right(pack, content).
 * shownRight and answerRight use that lookup to play questions as they appear. serverPk reads the
 * server's stored PK records through reflection. server calls a server action over HTTP as any
 * player. packs.json is reread from the working directory on every lookup, so the tests must run
 * where stubs/gameserver is found.
 */
package com.ixronia.Challenger;

import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/** What the PK tests share: the right answers from the stand-in's packs, playing a PK, direct calls to the stand-in. */
final class PkPlay
{
	private PkPlay() {}

	/** The right option (1-4) of the question whose text ends the shown content, from packs.json. */
	static int right(String content) {
		// The first pack holding a matching question wins, so a question text that appears in two
		// packs resolves to whichever pack is met first.
		for (Iterator<String> it = packs().keys(); it.hasNext(); ) {
			int r = right(it.next(), content);
			if (r > 0) return r;
		}
		throw new AssertionError("unknown question " + content);
	}

	/** The right option of that question in this pack, or 0 when the pack has no such question. */
	static int right(String pack, String content) {
		try {
			// Each question is an array whose item 0 is its text and item 5 its right option; the
			// shown content only has to end with that text.
			JSONArray qs = packs().getJSONObject(pack).getJSONArray("qs");
			for (int i = 0; i < qs.length(); i++)
				if (content.endsWith(qs.getJSONArray(i).getString(0))) return qs.getJSONArray(i).getInt(5);
			// 0 is never a valid option, which is what lets right(content) use r > 0 to move on to
			// the next pack.
			return 0;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static JSONObject packs() {
		try {
			// The outer object's "packs" holds one entry per pack id, such as p2 or p3, each with
			// its "qs" list.
			return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/gameserver/data/packs.json")), "UTF-8")).getJSONObject("packs");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until question n (1-9) is shown with its choices enabled. */
	static void waitQuestion(int n) {
		// Questions 1-8 show a numbered label with a space on either side, and the ninth shows a
		// fixed label. The wait also needs btn_choice1 present and enabled, so it passes only once
		// the question can be answered.
		String label = n < 9 ? " 第" + n + "题 " : "附加题";
		if (!AppDriver.until(() -> label.equals(AppDriver.text("tv_question_count")) && AppDriver.find("btn_choice1") != null
				&& AppDriver.find("btn_choice1").isEnabled(), 20000))
			throw new AssertionError("question " + n + " not shown: " + AppDriver.allTexts());
	}

	/** The right option of the shown question. */
	static int shownRight() {
		return right(AppDriver.text("tv_question_content"));
	}

	/** Taps option choice (1-4) of the shown question. */
	static void tap(int choice) {
		AppDriver.click("btn_choice" + choice);
	}

	/** Answers questions from..9 right, each as soon as it shows. */
	static void answerRight(int from) {
		for (int n = from; n <= 9; n++) {
			waitQuestion(n);
			// shownRight reads the content only after waitQuestion, so it always matches the
			// question just shown.
			tap(shownRight());
		}
	}

	/** Waits for a shown view with this id name. */
	static View await(String name) {
		// The view is looked up again after the wait, since the lambda keeps nothing.
		if (!AppDriver.until(() -> AppDriver.find(name) != null, 20000)) throw new AssertionError("no " + name + ": " + AppDriver.allTexts());
		return AppDriver.find(name);
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The stand-in's record of the newest PK that player a started; "aa" holds the answers sent, choice,time pairs. */
	@SuppressWarnings("unchecked")
	static JSONObject serverPk(String a) {
		try {
			// The scan holds the game object's monitor, so it cannot interleave with server code
			// that locks the same object.
			Object game = AppDriver.serverGame();
			java.lang.reflect.Field pks = game.getClass().getDeclaredField("pks");
			pks.setAccessible(true);
			synchronized (game) {
				java.util.List<JSONObject> l = (java.util.List<JSONObject>) pks.get(game);
				// Scanning from the end returns the newest record whose "a" is the player,
				// skipping that player's earlier PKs.
				for (int i = l.size() - 1; i >= 0; i--)
					if (a.equals(l.get(i).optString("a"))) return l.get(i);
			}
			throw new AssertionError("no PK of " + a);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls an action of the stand-in directly as player openid (plain parameters), as another client would. */
	static JSONObject server(String action, String openid, Object... kv) {
		try {
			// kv holds name, value pairs. Only openid and the values are URL-encoded; names go in
			// as given. An odd-length kv throws on kv[i + 1], which ends up wrapped in a
			// RuntimeException.
			StringBuilder q = new StringBuilder("openid=").append(URLEncoder.encode(openid, "UTF-8"));
			for (int i = 0; i < kv.length; i += 2)
				q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.game.example/api/" + action + ".php?" + q).openConnection();
			// The whole reply body is parsed as one JSON object. An error status makes
			// getInputStream throw, which also surfaces as a RuntimeException.
			try (InputStream in = c.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
