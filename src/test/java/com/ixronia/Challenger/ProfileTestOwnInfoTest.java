/*
 * Exercises the own-profile editor and GameManager.UploadPhoto with native graphics, so real PNG
 * bytes are encoded and decoded. Camera and gallery requests collect in AppDriver.external. pick
 * and answer play the system's part: they write a small PNG to the request's EXTRA_OUTPUT path and
 * return RESULT_OK to onActivityResult. Server state is read as a JSON copy through me(). Uploaded
 * files are downloaded with fetch and compared byte for byte with png(). AppDriver.unreachable
 * makes requests for the given path fail, and null lifts this. After each test, close dismisses
 * shown dialogs and closes activities.
 */
package com.ixronia.Challenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.type.IUploadUIListener;
import com.ixronia.ChallengerTX.R;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * The own profile: gender, signature, head picture and album photos (native graphics: pictures from
 * files), and the upload those rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTestOwnInfoTest
{
	/** Picks an item of the camera/gallery chooser and answers the request it makes with a small PNG, as Android would. */
	static IntentForResult pick(Challenger main, int item) throws Exception {
		// The size before the click is where the chooser's new request will sit in the list.
		// answer uses it as the index.
		int before = AppDriver.external.size();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
		AppDriver.idle(300);
		return answer(main, before);
	}

	static IntentForResult answer(Challenger main, int before) throws Exception {
		// Exactly one new request must have been made since before.
		assertEquals(before + 1, AppDriver.external.size());
		IntentForResult r = AppDriver.external.get(before);
		// The picture is written to the file Uri that the app itself put in EXTRA_OUTPUT. That is
		// where the app looks for it.
		Files.write(new File(((Uri) r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), png());
		// The result Intent is empty, so the app has to read the picture from the file written
		// above.
		main.onActivityResult(r.requestCode, Activity.RESULT_OK, new Intent());
		AppDriver.idle(300);
		return r;
	}

	static byte[] png() {
		// An 8×8 bitmap of one colour, PNG-encoded at quality 100. Byte comparisons against
		// uploaded files rely on every call encoding the same bitmap.
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xffcc3300);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		return o.toByteArray();
	}

	static JSONObject me() {
		JSONObject[] p = new JSONObject[1];
		// Building a new JSONObject from the text gives a snapshot separate from the server's own
		// object.
		AppDriver.serverPlayer(AppDriver.ME, x -> p[0] = new JSONObject(x.toString()));
		return p[0];
	}

	static byte[] fetch(String url) throws Exception {
		// try-with-resources closes the stream after all bytes are read.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	// The dialogs keep their instance in statics and open no second one while it shows
	@After
	public void close() {
		// Dismisses from a copy of the shown-dialog list, so the loop does not walk a list that
		// dismissing may change.
		for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) d.dismiss();
		AppDriver.closeAll();
	}

	@Test
	public void ownProfileSavesGenderAndSignatureAndTakesAHeadPictureAndPhotos() throws Exception {
		Challenger main = AppDriver.toMain(AppDriver.ME);
		AppDriver.click("player_head_area");
		// The spinner disappearing means the profile has loaded and the controls below hold server
		// values.
		assertTrue(AppDriver.until(() -> AppDriver.find("waitting_progressbar") == null, 10000));
		assertTrue(AppDriver.find("sex_boy").isSelected());
		AppDriver.click("sex_girl");
		assertTrue(AppDriver.find("sex_girl").isSelected() && !AppDriver.find("sex_boy").isSelected());
		AppDriver.type("pk_player_signature", "新签名");

		AppDriver.click("pk_player_head_frame"); // head picture from the gallery
		// Item 1 of the chooser is the gallery. The request code it used is checked next.
		IntentForResult head = pick(main, 1);
		assertEquals(3021, head.requestCode);
		// Waits until the server's head URL "f" points at an uploaded file, then compares the
		// downloaded bytes with png().
		assertTrue(AppDriver.until(() -> me().optString("f").contains("/file/"), 10000));
		assertArrayEquals(png(), fetch(me().getString("f")));
		assertNotNull(((ImageView) AppDriver.find("pk_player_head")).getDrawable());

		GridView grid = (GridView) AppDriver.find("gv_photo_list"); // album photo from the camera, then cropped
		// Before any photo, the grid holds only the add tile.
		assertEquals(1, grid.getAdapter().getCount());
		grid.getChildAt(0).findViewById(R.id.photoimg).performClick();
		IntentForResult camera = pick(main, 0);
		assertEquals(3024, camera.requestCode);
		// The crop request was already made while the camera result was handled. Passing size − 1
		// makes answer's count check pass only if no further request was made, and it answers that
		// last request.
		IntentForResult crop = answer(main, AppDriver.external.size() - 1);
		assertEquals(3022, crop.requestCode);
		assertTrue(AppDriver.until(() -> me().optJSONArray("photo").length() == 1, 10000));
		assertArrayEquals(png(), fetch(me().getJSONArray("photo").getString(0)));
		// The grid now holds two cells, the new photo at position 0 and the add tile, and the
		// photo's upload progress bar is hidden.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.upload_progressbar).getVisibility());

		grid.getChildAt(0).findViewById(R.id.photoimg).performClick(); // view it
		AppDriver.idle(300);
		assertNotNull(((ImageView) AppDriver.find("photo")).getDrawable());
		AppDriver.click("btn_back");
		// While edit_userinfo is unreachable, the delete fails. The button is enabled again and
		// the photo stays in the grid.
		AppDriver.unreachable("edit_userinfo"); // a delete the server never gets keeps the photo
		View delete = grid.getChildAt(0).findViewById(R.id.photo_delete_bt);
		delete.performClick();
		assertTrue(AppDriver.until(delete::isEnabled, 10000));
		assertEquals(2, grid.getAdapter().getCount());
		AppDriver.unreachable(null);
		grid.getChildAt(0).findViewById(R.id.photo_delete_bt).performClick();
		assertTrue(AppDriver.until(() -> me().optJSONArray("photo").length() == 0, 10000));
		// Removing the photo on the server and in the grid happen separately, so each one is
		// awaited on its own.
		assertTrue("only the add tile", AppDriver.until(() -> grid.getAdapter().getCount() == 1, 10000));

		AppDriver.click("btn_close");
		// Gender and signature reach the server only when the editor closes. Gender girl is stored
		// as g = 2.
		assertTrue(AppDriver.until(() -> me().optString("sig").equals("新签名"), 10000));
		assertEquals(2, me().getInt("g"));
		assertNull(AppDriver.find("pk_player_signature"));

		// The editor is closed before its profile loads, while the signature box is still empty.
		// The server must keep 新签名.
		AppDriver.find("player_head_area").performClick(); // closed before the profile loads
		AppDriver.find("btn_close").performClick();
		AppDriver.idle(1000);
		assertEquals("the empty box sends no signature", "新签名", me().optString("sig"));
	}

	/** What an upload reports. */
	static class Record implements IUploadUIListener {
		/**
		 * total stays -1 until SetTotal is called, so the test can tell whether a total was ever
		 * reported.
		 */
		long total = -1;
		final List<long[]> progress = new ArrayList<>();
		String fid, error;

		public void SetTotal(long t) { total = t; }
		/**
		 * Each progress report is stored as {state, size}, in arrival order.
		 */
		public void OnUpload(int state, long size) { progress.add(new long[] { state, size }); }
		public void OnComplete(String f) { fid = f; }
		public void OnError(String e) { error = e; }
		/**
		 * A cancel counts as an error, so done() also ends the wait for a cancelled upload.
		 */
		public void OnCancel() { error = "cancelled"; }
		boolean done() { return fid != null || error != null; }
	}

	@Test
	public void uploadReportsProgressAndTheFileIdOrAnErrorForAMissingFileOrAFailedPost() throws Exception {
		AppDriver.toMain(AppDriver.ME);
		// The source file lives in the app's files directory, and the missing-file case below uses
		// the same folder.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "up.png");
		Files.write(file.toPath(), png());

		Record ok = new Record();
		GameManager.instance().UploadPhoto(file.getPath(), null, ok);
		assertTrue(AppDriver.until(ok::done, 10000));
		assertNull(ok.error);
		assertEquals(me().getJSONArray("photo").getString(0), ok.fid);
		assertArrayEquals(png(), fetch(ok.fid));
		// The total is larger than the file alone, because it counts everything that is posted,
		// not only the 8×8 PNG bytes.
		assertTrue("the whole form is counted", ok.total > file.length());
		// Reported sizes never go down from one call to the next.
		for (int i = 1; i < ok.progress.size(); i++) assertTrue(ok.progress.get(i)[1] >= ok.progress.get(i - 1)[1]);
		// The final report must be state 0 with size equal to the total.
		assertArrayEquals("done, every byte sent", new long[] { 0, ok.total }, ok.progress.get(ok.progress.size() - 1));

		Record missing = new Record();
		GameManager.instance().UploadPhoto(new File(file.getParent(), "gone.png").getPath(), null, missing);
		assertTrue(AppDriver.until(missing::done, 10000));
		assertNotNull(missing.error);
		assertNull(missing.fid);

		AppDriver.unreachable("/upload/");
		Record failed = new Record();
		try {
			GameManager.instance().UploadPhoto(file.getPath(), null, failed);
			assertTrue(AppDriver.until(failed::done, 20000));
		} finally {
			// The finally block lifts the failure even if the wait fails, so later requests in
			// this run reach the server.
			AppDriver.unreachable(null);
		}
		assertNotNull(failed.error);
		assertNull(failed.fid);
		// Only the first, successful upload added a photo.
		assertEquals("nothing more stored", 1, me().getJSONArray("photo").length());
	}
}
