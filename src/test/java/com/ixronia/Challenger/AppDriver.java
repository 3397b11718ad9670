/*
 * Runs the app under Robolectric the way a user would. startServer starts the local GameServer,
 * routes HTTP through it as a proxy and sets sign-in in system properties. launch and follow keep
 * a hand-built activity stack in step with what the app starts or finishes, and idle advances the
 * main looper in 50 ms steps, calling follow after each. Lookups such as find, inRow, text and
 * texts search WindowManagerGlobal's window list topmost first, so dialogs are seen before the
 * activity below. closeAll must end each test so pending requests drain before the next.
 */
package com.ixronia.Challenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import com.ixronia.ChallengerTX.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import gameserver.GameServer;

/**
 * Drives the app as a user would under Robolectric: starts the game server's stand-in, points the
 * proxy and sign-in settings at it, and works on the top window (dialog, popup or activity).
 */
public class AppDriver
{
	/**
	 * The openid most tests sign in with; toMain hands it to the server as the player's id.
	 */
	public static final String ME = "OPENID_ME";

	/** Starts the stand-in and sets the settings that the app reads; openid null leaves sign-in unset. */
	public static void startServer(String openid) {
		// Frames run only as idle moves the looper clock: the result dialogs' endless animations
		// (the turning lights) would otherwise keep one idle step from ever ending.
		ShadowChoreographer.setPaused(true);
		// Port 0 lets the server pick a free port, which then serves as the HTTP proxy, so the
		// app's requests reach it whatever host they name.
		int port = GameServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.clearProperty("http.nonProxyHosts");
		if (openid == null) {
			System.clearProperty("qq.openid");
			System.clearProperty("qq.access_token");
			System.clearProperty("qq.expires_in");
		} else {
			System.setProperty("qq.openid", openid);
			System.setProperty("qq.access_token", "token-" + openid);
			System.setProperty("qq.expires_in", "7776000");
		}
	}

	/** The app's activities, the top one last, with the activity and request code that started each. */
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Parallel to stack: entry i holds caller activity, request code and intent for stack entry i,
	 * so both lists must always be changed at the same index.
	 */
	private static final List<Object[]> callers = new ArrayList<>();

	/** Launches an activity as the launcher or another activity would, pausing the one below it. */
	public static Activity launch(Class<? extends Activity> cls, Intent intent, Activity caller, int requestCode) {
		// The top activity is paused and stopped before the new one is created and resumed by
		// setup, as on a device.
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		stack.add(c);
		callers.add(new Object[] { caller, requestCode, intent });
		return c.get();
	}

	/** Requests the app made of other apps (camera, gallery, crop), oldest first; a test answers them itself. */
	public static final List<ShadowActivity.IntentForResult> external = new ArrayList<>();

	public static Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Starts the activities the app asked for and ends those that finished, handing results back. */
	@SuppressWarnings("unchecked")
	private static void follow() {
		// Only the first start request found, searching from the top down, is handled per call;
		// idle calls follow after every step, so several requests are handled one per step.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
			if (r == null) continue;
			// An intent with no component is an implicit request to another app; it is queued in
			// external for the test to answer.
			if (r.intent.getComponent() == null) { external.add(r); continue; }
			try {
				Class<?> cls = Class.forName(r.intent.getComponent().getClassName());
				if (Activity.class.isAssignableFrom(cls)) launch((Class<? extends Activity>) cls, r.intent, a, r.requestCode);
			} catch (ClassNotFoundException e) {
				// not one of the app's activities
			}
			return;
		}
		// Starts are handled before finishes, and again only one finished activity is removed per
		// call.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (!a.isFinishing()) continue;
			boolean wasTop = i == stack.size() - 1;
			ActivityController<? extends Activity> c = stack.remove(i);
			Object[] from = callers.remove(i);
			if (!a.isDestroyed()) c.pause().stop().destroy();
			Activity caller = (Activity) from[0];
			// A result goes back only when the activity was started for one, with a request code
			// of 0 or more (launch from the launcher passes -1), and its caller is still alive.
			if (caller != null && (Integer) from[1] >= 0 && !caller.isFinishing())
				shadowOf(caller).receiveResult((Intent) from[2], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			// as Android does, one that finished itself in onActivityResult is not resumed
			if (wasTop && !stack.isEmpty() && !stack.get(stack.size() - 1).get().isFinishing()) stack.get(stack.size() - 1).restart().resume();
			return;
		}
	}

	/** Signs in with the stand-in's player through Splash's login button and waits for the main screen. */
	public static Challenger toMain(String openid) {
		return toMain(openid, null);
	}

	/** Like toMain(openid), with setup run on the stand-in's fresh record of the player before signing in. */
	public static Challenger toMain(String openid, PlayerEdit setup) {
		startServer(openid);
		if (setup != null) serverPlayer(openid, setup);
		launch(Splash.class, new Intent(), null, -1);
		// Splash gets three seconds to show its login button; if it moved on by itself there is
		// none, and the click is skipped.
		idle(3000);
		View login = find("btn_qqlogin");
		if (login != null) login.performClick();
		// Waits up to 40 steps of 250 ms, ten seconds in all, for the main activity, then two
		// seconds more for its first requests.
		for (int i = 0; i < 40 && !(current() instanceof Challenger); i++) idle(250);
		idle(2000);
		return (Challenger) current();
	}

	/**
	 * Ends every activity the driver started, top first, and lets the requests still under way
	 * answer: the app's request table (DTWData) outlives a test method, and a request whose answer
	 * is dropped with the method's looper would hold back every later request of its kind.
	 */
	public static void closeAll() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			try { if (!stack.get(i).get().isDestroyed()) stack.get(i).pause().stop().destroy(); } catch (RuntimeException e) { /* already torn down */ }
		}
		stack.clear();
		callers.clear();
		// Waits up to 30 seconds for the DTWData listener map to empty.
		until(() -> pendingRequests() == 0, 30000);
	}

	private static int pendingRequests() {
		try {
			// Reads the private listener map of the DTWData singleton by reflection; its size is
			// the number of requests still waiting for an answer.
			java.lang.reflect.Field f = com.ixronia.Challenger.data.DTWData.class.getDeclaredField("m_mapListener");
			f.setAccessible(true);
			return ((java.util.Map<?, ?>) f.get(com.ixronia.Challenger.data.DTWData.instance())).size();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Sends the app's requests whose URL path contains pathPart through a closed port (the server seems down for them); null undoes it. */
	public static void unreachable(final String pathPart) {
		final int closed;
		// Binding to port 0 and closing the socket at once yields a port that nothing listens on,
		// so connections through it are refused.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) { closed = s.getLocalPort(); } catch (IOException e) { throw new RuntimeException(e); }
		// The default selector captured at class load is the one restored on null and used for
		// every other URI.
		final java.net.ProxySelector system = sSystemProxySelector;
		java.net.ProxySelector.setDefault(pathPart == null ? system : new java.net.ProxySelector() {
			@Override public List<java.net.Proxy> select(java.net.URI u) {
				if (u.getPath() != null && u.getPath().contains(pathPart))
					return java.util.Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", closed)));
				return system.select(u);
			}
			@Override public void connectFailed(java.net.URI u, java.net.SocketAddress a, IOException e) { }
		});
	}
	private static final java.net.ProxySelector sSystemProxySelector = java.net.ProxySelector.getDefault();

	/** Clicks a button (AlertDialog.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL) of the latest AlertDialog. */
	public static void clickAlert(int which) {
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle(100);
	}

	/** The text of the shown TextView with this id name (see find), or null when none is shown. */
	public static String text(String name) {
		View v = find(name);
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	/** Idles until cond holds or ms have passed; returns whether it holds. */
	public static boolean until(java.util.function.BooleanSupplier cond, long ms) {
		// Polls every 100 ms of idle time; the condition is checked once more at the end, so a
		// timeout of 0 still returns its current value.
		for (long t = 0; t < ms && !cond.getAsBoolean(); t += 100) idle(100);
		return cond.getAsBoolean();
	}

	/** Runs edit on the stand-in's live record of a player (created when unknown), under its lock; to set up or read server state. */
	public interface PlayerEdit { void accept(org.json.JSONObject player) throws Exception; }

	public static void serverPlayer(String openid, PlayerEdit edit) {
		try {
			Object game = serverGame();
			java.lang.reflect.Method p = game.getClass().getDeclaredMethod("P", String.class);
			p.setAccessible(true);
			// Holding the server game object's lock keeps the server's actions from changing the
			// record while edit reads or writes it.
			synchronized (game) {
				edit.accept((org.json.JSONObject) p.invoke(game, openid));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The stand-in's game state; its actions run under its lock. */
	static Object serverGame() throws ReflectiveOperationException {
		java.lang.reflect.Field f = GameServer.class.getDeclaredField("game");
		f.setAccessible(true);
		return f.get(null);
	}

	/** Lets the main looper, its clock and the network threads run for a while. */
	public static void idle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			// The short real sleep gives network threads time to answer; the looper clock then
			// moves 50 ms, so idle(100) is two steps and about 40 ms of wall time.
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			follow();
		}
	}

	/** The root views of all windows, the top one last. */
	@SuppressWarnings("unchecked")
	public static List<View> windows() {
		try {
			Class<?> g = Class.forName("android.view.WindowManagerGlobal");
			Object inst = g.getMethod("getInstance").invoke(null);
			java.lang.reflect.Field f = g.getDeclaredField("mViews");
			f.setAccessible(true);
			return new ArrayList<View>((List<View>) f.get(inst));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static View top() {
		List<View> w = windows();
		for (int i = w.size() - 1; i >= 0; i--)
			if (w.get(i).isShown()) return w.get(i);
		return w.isEmpty() ? null : w.get(w.size() - 1);
	}

	/** The app's id with this name, else Android's (button1-3 of an AlertDialog, input). */
	public static int id(String name) {
		try {
			return R.id.class.getField(name).getInt(null);
		} catch (Exception e) {
			try {
				return android.R.id.class.getField(name).getInt(null);
			} catch (Exception e2) {
				throw new IllegalArgumentException("no id " + name);
			}
		}
	}

	/** The view with this id name in the topmost window that holds a shown one. */
	public static View find(String name) {
		int id = id(name);
		List<View> w = windows();
		for (int i = w.size() - 1; i >= 0; i--) {
			View v = w.get(i).findViewById(id);
			// A hidden match is passed over, so a view hidden in a dialog does not mask a shown
			// one in a window underneath.
			if (v != null && v.isShown()) return v;
		}
		return null;
	}

	/**
	 * The shown view with this id name in the list row (or other parent) that holds a shown text equal to text;
	 * an empty name gives the list row itself.
	 */
	public static View inRow(String text, String name) {
		List<View> w = windows();
		for (int i = w.size() - 1; i >= 0; i--) {
			View t = withText(w.get(i), text);
			if (name.isEmpty()) {
				// With an empty name, the row holding the text is the result; a text found outside
				// any list moves the search on to the next window.
				if (listRow(t) != null) return listRow(t);
				continue;
			}
			// Climbs from the text view to the root, searching each ancestor's subtree, so the
			// closest enclosing container with the id wins, and a row's own button is found before
			// one in another row.
			for (View p = t; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
				View v = p.findViewById(id(name));
				if (v != null && v.isShown()) return v;
			}
		}
		return null;
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = withText(((ViewGroup) v).getChildAt(i), text);
				if (r != null) return r;
			}
		return null;
	}

	/** Clicks the shown view with this id name; "id@text" clicks the one in the list row that shows that text. */
	public static void click(String name) {
		int at = name.indexOf('@');
		// For "btn_get_reward@1800 VS 1500", at is 14, so btn_get_reward is sought in the row that
		// shows 1800 VS 1500.
		View v = at < 0 ? find(name) : inRow(name.substring(at + 1), name.substring(0, at));
		if (v == null) throw new AssertionError("no shown view " + name);
		// a tap on a list row's view that takes no clicks is the list's item click, as a finger's would be
		View row = v.hasOnClickListeners() ? null : listRow(v);
		if (row == null) v.performClick();
		else {
			// As listRow ensures, the row's parent is the AdapterView; the item id comes from the
			// adapter for that position.
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
			int pos = list.getPositionForView(row);
			list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		}
		idle(100);
	}

	/** The list row that holds v (v itself or a parent whose parent is an AdapterView), or null. */
	private static View listRow(View v) {
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
			if (p.getParent() instanceof android.widget.AdapterView) return p;
		return null;
	}

	public static void type(String name, String text) {
		((EditText) find(name)).setText(text);
	}

	public static void back() {
		View root = top();
		// Down and up both go to the top window's root, where a dialog or the activity handles
		// back; idling then lets follow pick up a finish.
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(100);
	}

	/** The visible texts of the top window, one a line. */
	public static String texts() {
		StringBuilder sb = new StringBuilder();
		collect(top(), sb);
		return sb.toString();
	}

	/** The visible texts of all shown windows. */
	public static String allTexts() {
		StringBuilder sb = new StringBuilder();
		for (View w : windows())
			if (w.isShown()) collect(w, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Only VISIBLE views count, and an invisible or gone parent hides all its children; empty
		// texts add no line.
		if (v == null || v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	private static void pendingAnimations(View v, List<Animation> out) {
		// Collects view animations whose start time is still START_ON_FIRST_FRAME, not yet begun,
		// so shot can reset them after drawing.
		if (v.getAnimation() != null && v.getAnimation().getStartTime() == Animation.START_ON_FIRST_FRAME) out.add(v.getAnimation());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pendingAnimations(((ViewGroup) v).getChildAt(i), out);
	}

	/** Writes a PNG of the top window and its visible texts into dir. */
	public static void shot(File dir, String name) throws IOException {
		dir.mkdirs();
		View root = top();
		// A view not yet laid out has size 0, which createBitmap rejects, so each side is at least
		// 1 pixel.
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		// Robolectric's animation runner drives a view animation only while nothing else has set its
		// start time; this draw, outside any frame, would start the pending ones (a dialog's delayed
		// fade-out) at drawing time 0 and so stop them for good. They stay pending.
		List<Animation> pending = new ArrayList<>();
		pendingAnimations(root, pending);
		root.draw(new Canvas(b));
		for (Animation a : pending) a.setStartTime(Animation.START_ON_FIRST_FRAME);
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".txt"))) {
			out.write(texts().getBytes("UTF-8"));
		}
	}
}
