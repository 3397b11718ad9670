/*
 * Shows the player's own profile in one shared dialog and keeps it in sync with the server. show()
 * builds and sizes the dialog, wires its buttons and then calls updateSelfInfo(). updateSelfInfo()
 * fetches the player's info in the background and fills the fields, the honor list and the photo
 * grid, creating photoList and photoGridAdapter. onActivityResult() and uploadPhoto() depend on
 * those two fields, so they only work after a fetch has succeeded. Image picks come back through
 * onActivityResult(), which starts uploads whose listeners update each photo's state and refresh
 * the grid.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.Controller.PhotoManager;
import com.ixronia.Challenger.adapters.PhotoGridAdapter;
import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.data.DTWData.DTWObject;
import com.ixronia.Challenger.data.DTWData.IDTWDataListener;
import com.ixronia.Challenger.game.Constant;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.HistroyGlory;
import com.ixronia.Challenger.type.IDialogServer;
import com.ixronia.Challenger.type.IGetPersonInfoListener;
import com.ixronia.Challenger.type.IUploadUIListener;
import com.ixronia.Challenger.type.PersonInfo;
import com.ixronia.Challenger.type.PhotoInfo;
import com.ixronia.Challenger.type.PhotoInfoArray;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.Challenger.util.TipManager;
import com.ixronia.ChallengerTX.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DlgSelfInfo {
	/**
	 * The one profile dialog, or null when none is open. The close button, the back key and
	 * DialogServer.Close() set it back to null, so async callbacks test it, usually with
	 * isShowing(), before touching any views.
	 */
	static Dialog dialog = null;
	public final static int SELECT_IMAGE = 100;
	public final static int CAMERAMAN_IMAGE = 101;
	/**
	 * The signature from the last successful load. The dismiss listener sends a new one only when
	 * the text differs from this. It is cleared when a new dialog opens, and nothing is sent
	 * while it is null.
	 */
	static String oldSignString;
	/**
	 * Photos shown in the grid, matched by local path through IndexOf. Upload code sets state to 0
	 * when an upload starts, 1 when it completes and -1 on error; photos loaded from the server
	 * are added with state 1.
	 */
	static PhotoInfoArray photoList;
	/**
	 * Built by each successful updateSelfInfo() over photoList; notified after every state change
	 * so the grid redraws.
	 */
	static PhotoGridAdapter photoGridAdapter;

	/**
	 * Only Close() does anything here; updateSelfInfo() calls it to tear down the dialog when
	 * loading fails.
	 */
	static IDialogServer DialogServer = new IDialogServer() {

		@Override
		public void Wait() {

		}

		@Override
		public void RefreshComplete() {

		}

		@Override
		public void onItemSelected(int index) {

		}

		@Override
		public void Close(Bundle param) {
			if (null != dialog && dialog.isShowing()) {
				if (dialog.isShowing()) {
					// The animation is set before dismiss() so that this exit uses the slide-out
					// style.
					dialog.getWindow()
							.setWindowAnimations(R.style.dlg_left_push_in_right_out);
					dialog.dismiss();
					UsageLog.instance().sendMessage("HEAD_close");
				}

				// Clearing the field lets show() build a fresh dialog next time and stops late
				// callbacks from writing into the old one.
				dialog = null;
			}
		}
	};

	/**
	 * Marks the photo as uploading and hands it to GameManager. Requires photoList and
	 * photoGridAdapter to exist already, so it must follow a successful updateSelfInfo(). The
	 * photo is identified by its local path, both here and in every callback.
	 */
	public static void uploadPhoto(final String photo) {
		final int index = photoList.IndexOf(photo);
		// IndexOf can miss, returning a value outside the list, so the bounds check skips the
		// state change; the upload still starts.
		if (index >= 0 && index < photoList.size()) {
			photoList.get(index).state = 0;
		}

		photoGridAdapter.notifyDataSetChanged();

		GameManager.instance().UploadPhoto(photo, null,
				new IUploadUIListener() {

					@Override
					public void SetTotal(long lTotal) {

					}

					@Override
					public void OnUpload(int nState, long lSize) {

					}

					@Override
					public void OnError(String error) {
						if (dialog != null && dialog.isShowing()) {
							TipManager.instance().Show("上传照片失败");
							// The index is looked up again because the list may have been cleared
							// and rebuilt by updateSelfInfo() while the upload ran; a missing path
							// just skips the state change.
							final int index = photoList.IndexOf(photo);
							if (index >= 0 && index < photoList.size()) {
								photoList.get(index).state = -1;
							}

							photoGridAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void OnComplete(String url) {
						if (dialog != null && dialog.isShowing()) {
							final int index = photoList.IndexOf(photo);
							if (index >= 0 && index < photoList.size()) {
								photoList.get(index).state = 1;
								// The server URL is kept in nameURL alongside the local path.
								photoList.get(index).nameURL = url;
							}

							photoGridAdapter.notifyDataSetChanged();
							TipManager.instance().Show("图片上传成功！");
							UsageLog.instance().sendMessage(
									"SelfInfo_Add_Done");
						}
					}

					@Override
					public void OnCancel() {
						// Unlike error and completion, cancel runs even if the dialog is closed.
						// It deletes the local file and drops the entry from the list.
						UsageLog.instance().sendMessage(
								"SelfInfo_Add_Cancel");
						new File(photo).delete();
						final int index = photoList.IndexOf(photo);
						if (index >= 0 && index < photoList.size()) {
							photoList.remove(index);
						}

						photoGridAdapter.notifyDataSetChanged();
					}

				});
	}

	/**
	 * Receives picker and crop results forwarded from the activity. Any result other than
	 * RESULT_OK is ignored. The chosen file path is read from PhotoManager, not from the Intent.
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		String filename = null;
		switch (requestCode) {
		// New head picture: needs a non-empty path to an existing file. The progress bar is shown
		// only if a dialog exists; the upload runs either way.
		case 3021:
			filename = PhotoManager.instance().getGalleryImagPath();
			if (filename == null || filename.length() == 0)
				return;
			final File headpicFile = new File(filename);
			if (!headpicFile.exists())
				return;
			if (dialog != null)
				dialog.findViewById(R.id.upload_head_progressbar)
						.setVisibility(View.VISIBLE);

			GameManager.instance().UploadHeadFigure(filename,
					new IUploadUIListener() {

						@Override
						public void SetTotal(long lTotal) {

						}

						@Override
						public void OnUpload(int nState, long lSize) {

						}

						@Override
						public void OnError(String error) {
							// 上传失败
							if (dialog != null && dialog.isShowing()) {
								dialog.findViewById(R.id.upload_head_progressbar)
										.setVisibility(View.GONE);

								TipManager.instance().Show("上传照片失败");
							}

							// The local head file is deleted on every outcome: error, completion
							// and cancel.
							headpicFile.delete();
						}

						@Override
						public void OnComplete(String url) {
							try {
								UsageLog.instance().sendMessage("SelfInfo_Modify_Done");
								if (dialog != null && dialog.isShowing()) {
									dialog.findViewById(R.id.upload_head_progressbar).setVisibility(View.GONE);
									((ImageView) dialog.findViewById(R.id.pk_player_head)).setImageURI(Uri.fromFile(headpicFile));
									if (Challenger.getChallenger() != null) {
										BitmapManager.INSTANCE.setImageAndRequestNormalSize((ImageView) Challenger.getChallenger().findViewById(R.id.iv_user_head), url);
									}
								}
							} catch (Exception econtext) {
								econtext.printStackTrace();
							}

							headpicFile.delete();
						}

						@Override
						public void OnCancel() {
							UsageLog.instance().sendMessage(
									"SelfInfo_Modify_Cancel");
							if (dialog != null && dialog.isShowing()) {
								dialog.findViewById(R.id.upload_head_progressbar)
										.setVisibility(View.GONE);

							}

							headpicFile.delete();
						}
					});

			break;
		// Gallery photo to add: appended with state 0 and uploaded. photoList must already exist,
		// or this step fails.
		case 3022:
			filename = PhotoManager.instance().getGalleryImagPath();
			if (filename == null || filename.length() == 0)
				return;
			final File addPhotoFile = new File(filename);
			if (!addPhotoFile.exists())
				return;

			photoList.add(new PhotoInfo(filename, "", 0));
			uploadPhoto(filename);
			break;
		case 3023:
			// Crop requests: 3023 passes true and 3024 passes false to doCropPhoto.
			PhotoManager.instance().doCropPhoto(true);
			break;
		case 3024:
			PhotoManager.instance().doCropPhoto(false);
			break;
		default:
		}
	}

	/**
	 * Does nothing without a dialog. Otherwise it requests the current user's info, and the
	 * callback fills the dialog. On success it hides the wait spinner and returns; with no info or
	 * no dialog, or on a NullPointerException while filling, it closes the dialog through
	 * DialogServer.
	 */
	public static void updateSelfInfo() {
		if (dialog == null)
			return;
		GameManager.instance().GetPersonInfo(AuthManager.instance().GetOpenid(),
				new IGetPersonInfoListener() {
					@Override
					public void docomplete(final PersonInfo info) {
						try {
							if (info != null && dialog != null) {
								// The gift and talent buttons are bound only here because their
								// dialogs need the fetched info.
								dialog.findViewById(R.id.btn_popular)
										.setOnClickListener(
												new OnClickListener() {

													@Override
													public void onClick(
															View arg0) {
														UsageLog.instance()
																.sendMessage(
																		"View_self_gift");
														DlgSelfGift.show(
																dialog.getContext(),
																info, true);
													}
												});

								dialog.findViewById(R.id.btn_self_master)
										.setOnClickListener(
												new OnClickListener() {

													@Override
													public void onClick(
															View arg0) {
														UsageLog.instance()
																.sendMessage(
																		"View_self_talent");
														DlgSelfMaster.show(
																dialog.getContext(),
																info, true);
													}
												});

								// A null sign becomes "", so an empty field left untouched
								// compares equal on dismiss and sends nothing.
								oldSignString = info.sign == null ? "" : info.sign;

								ImageView img = ((ImageView) dialog
										.findViewById(R.id.pk_player_head));
								BitmapManager.INSTANCE
										.setImageAndRequestLargeSize(img,
												info.facename);

								TextView tv_level = (TextView) dialog
										.findViewById(R.id.pk_player_name);
								if (tv_level != null) {
									tv_level.setText(info.name);
								}

								tv_level = (TextView) dialog
										.findViewById(R.id.level);
								if (tv_level != null) {
									tv_level.setText("Lv."
											+ String.valueOf(info.level));
								}

								Button rb = (Button) dialog
										.findViewById(R.id.sex_boy);
								if (rb != null) {
									// Gender is shown through each button's selected state; a
									// value matching neither constant leaves both unselected.
									rb.setSelected(info.gender == Constant.Gender_boy);
								}
								rb = (Button) dialog
										.findViewById(R.id.sex_girl);
								if (rb != null) {
									rb.setSelected(info.gender == Constant.Gender_girl);
								}

								TextView tv = (EditText) dialog
										.findViewById(R.id.pk_player_signature);
								if (tv != null) {
									tv.setText(info.sign);
								}

								tv = (Button) dialog
										.findViewById(R.id.btn_self_master);
								if (tv != null) {
									tv.setText("达人点数："
											+ AppUtils.formatNumber(",####",
													info.talent));
								}

								tv = (TextView) dialog
										.findViewById(R.id.self_coin_number);
								if (tv != null) {
									tv.setText(AppUtils.formatNumber(",####",
											info.coin));
								}

								tv = (TextView) dialog
										.findViewById(R.id.self_bud_number);
								if (tv != null) {
									tv.setText(AppUtils.formatNumber(",####",
											info.bud));
								}

								tv = (TextView) dialog
										.findViewById(R.id.self_pkg_coin);
								if (tv != null) {
									tv.setText(AppUtils.formatNumber(",####",
											info.pkgcoin));
								}

								tv = (TextView) dialog
										.findViewById(R.id.self_golden_finger);
								if (tv != null) {
									tv.setText(AppUtils.formatNumber(",####",
											info.goldenfinger));
								}

								tv = (TextView) dialog
										.findViewById(R.id.self_eraser);
								if (tv != null) {
									tv.setText(AppUtils.formatNumber(",####",
											info.eraser));
								}

								TextView tvCurWeekPopular = (TextView) dialog
										.findViewById(R.id.cur_week_Popularity);
								if (tvCurWeekPopular != null) {
									tvCurWeekPopular
											.setText(new StringBuilder(
													dialog.getContext().getResources().getString(
															R.string.cur_week_popular))
													.append(AppUtils.formatNumber(",####", info.flower)).toString());
								}

								TextView tvHistoryWeekPopular = (TextView) dialog
										.findViewById(R.id.history_week_Popularity);
								if (tvHistoryWeekPopular != null) {
									tvHistoryWeekPopular
											.setText(new StringBuilder(
													dialog.getContext().getResources().getString(
															R.string.history_week_popular))
													.append(AppUtils.formatNumber(",####", info.history_flower)).toString());
								}

								tv = (TextView) dialog
										.findViewById(R.id.tv_flower_position);
								if (tv != null) {
									// Ranks above 9998 show "无" (none). For example 9999 gives
									// "无", while 120 is shown formatted.
									tv.setText(info.rank_all_flower > 9998 ? "无"
											: AppUtils.formatNumber(",####",
													info.rank_all_flower));
								}

								tv = (TextView) dialog
										.findViewById(R.id.tv_rich_man);
								if (tv != null) {
									tv.setText(info.rank_all_richmen > 9998 ? "无"
											: AppUtils.formatNumber(",####",
													info.rank_all_richmen));
								}

								ListView honorListView = (ListView) dialog
										.findViewById(R.id.Honor_records);
								// The adapter and height are set only when there is at least one
								// honor record; an empty history leaves the list as laid out.
								if (honorListView != null
										&& info.histroyGlories.size() > 0) {
									ArrayList<HashMap<String, String>> honorArrayList = new ArrayList<HashMap<String, String>>();
									HashMap<String, String> map;
									for (HistroyGlory histroyGlory : info.histroyGlories) {
										map = new HashMap<String, String>();
										map.put("date", histroyGlory.date);
										// Only ranks above 0 are included. For example, flower 3,
										// score 0 and richmen 5 give "人气榜第3名；富豪榜第5名。"; all zero
										// gives an empty string.
										map.put("content", new StringBuilder(
												histroyGlory.rank_all_flower <= 0 ? ""
														: "人气榜第"
																+ histroyGlory.rank_all_flower
																+ "名；")
												.append(histroyGlory.rank_all_score <= 0 ? ""
														: "总分榜第"
																+ histroyGlory.rank_all_score
																+ "名；")
												.append(histroyGlory.rank_all_richmen <= 0 ? ""
														: "富豪榜第"
																+ histroyGlory.rank_all_richmen
																+ "名。")
												.toString());
										honorArrayList.add(map);
									}
									SimpleAdapter simpleAdapter = new SimpleAdapter(
											dialog.getContext(),
											honorArrayList,
											R.layout.honor_item,
											new String[] { "date", "content" },
											new int[] { R.id.date,
													R.id.content });
									honorListView.setAdapter(simpleAdapter);
									DisplayMetrics dm = dialog.getContext()
											.getResources()
											.getDisplayMetrics();
									ViewGroup.LayoutParams lay = honorListView
											.getLayoutParams();
									// The height is fixed at 61 dp per record, so all rows fit.
									// For example, 3 records at density 2.0 give 366 px.
									lay.height = (int) (honorArrayList.size()
											* 61 * dm.density);
									honorListView.setLayoutParams(lay);
								}

								// At most two server photos are shown. Longer lists are cut to
								// their first two, copied so the clear below cannot touch
								// info.photo.
								final int maxPhoto = 2;
								ArrayList<String> tmpArr;
								if (info.photo.size() > maxPhoto)
									tmpArr = new ArrayList<String>(info.photo
											.subList(0, maxPhoto));
								else
									tmpArr = info.photo;

								// The existing list object is cleared in place, not replaced, so
								// it is the same list that pending upload callbacks search.
								if (photoList != null)
									photoList.clear();
								else
									photoList = new PhotoInfoArray();
								Iterator<String> photoIterator = tmpArr
										.iterator();
								while (photoIterator.hasNext()) {
									// Loaded photos have no local path, only the server name, and
									// state 1.
									photoList.add(new PhotoInfo("", photoIterator.next(), 1));
								}

								DisplayMetrics dm = dialog.getContext()
										.getResources().getDisplayMetrics();
								GridView gv = (GridView) dialog
										.findViewById(R.id.gv_photo_list);
								ViewGroup.LayoutParams lay = gv
										.getLayoutParams();
								int count = photoList.size();
								if (count < maxPhoto)
									count++;
								// The width is two 85 dp cells, rounded per cell before doubling.
								// For example, density 1.5 gives 127 × 2 = 254 px.
								lay.width = (int) (85 * dm.density)
										* maxPhoto;
								lay.height = (int) (85 * dm.density);
								gv.setLayoutParams(lay);
								gv.setColumnWidth((int) (80 * dm.density));
								gv.setHorizontalSpacing((int) (5 * dm.density));
								gv.setVerticalSpacing(0);
								gv.setStretchMode(GridView.NO_STRETCH);
								gv.setNumColumns(maxPhoto);

								photoGridAdapter = new PhotoGridAdapter(
										dialog.getContext(), photoList, true);
								gv.setAdapter(photoGridAdapter);

								dialog.findViewById(R.id.waitting_progressbar)
										.setVisibility(View.GONE);
								return;
							}
							// Reached when info is null or the dialog is already gone; Close()
							// does nothing if there is no dialog.
							DialogServer.Close(null);
						} catch (NullPointerException nullE) {
							nullE.printStackTrace();
							DialogServer.Close(null);
						}
					}
				});
	}

	/**
	 * Builds a new dialog only when none is showing; a call while it is open changes nothing.
	 * Resetting oldSignString means no signature can be sent until the new load succeeds.
	 */
	public static void show(final Context context) {
		if (dialog == null || !dialog.isShowing()) {
			dialog = new Dialog(context, R.style.NobackDialog);
			oldSignString = null;

			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			lp.dimAmount = 0.5f;
			window.setAttributes(lp);

			LayoutInflater inflate = LayoutInflater.from(context);
			View view = inflate.inflate(R.layout.dlg_self_info, null);

			DisplayMetrics dm = dialog.getContext().getResources()
					.getDisplayMetrics();
			// The dialog is 444/480 of the screen width, and its height is 675/480 of the width
			// capped at the screen height. For example, 720×1280 gives 666 × min(1280, 1012) = 666
			// × 1012.
			ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(
					dm.widthPixels * 444 / 480, Math.min(dm.heightPixels,
							dm.widthPixels * 675 / 480));
			View bg = view.findViewById(R.id.main_list);
			LayoutParams layoutParam = bg.getLayoutParams();
			layoutParam.width = dm.widthPixels * 444 / 480;
			layoutParam.height = Math.min(dm.heightPixels, dm.widthPixels * 675
					/ 480);
			// Scales the title from a 675-unit design height. With a 1012 px height, hScale ≈
			// 1.499 and the title gets (int)(54 × 1.499) = 80 px.
			float hScale = layoutParam.height / 675.0f;
			bg.setLayoutParams(layoutParam);
			View title = view.findViewById(R.id.title_area);
			layoutParam = title.getLayoutParams();
			layoutParam.height = (int) (54 * hScale);
			title.setLayoutParams(layoutParam);

			dialog.setContentView(view, lay);
			dialog.getWindow().setWindowAnimations(
					R.style.dlg_left_push_in_out);
			dialog.show();
			// The wait spinner stays visible until updateSelfInfo()'s callback hides it after a
			// successful load.
			dialog.findViewById(R.id.waitting_progressbar).setVisibility(
					View.VISIBLE);

			dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dlg) {
					// The signature is sent only if a load has set oldSignString and the text now
					// differs from it. The server reply is ignored.
					String signalString = ((EditText) ((Dialog) dlg)
							.findViewById(R.id.pk_player_signature)).getText()
							.toString();
					if (oldSignString != null
							&& !signalString.equals(oldSignString)) {
						UsageLog.instance().sendMessage("SelfInfo_EditMarks");
						GameManager.instance().RequestEditUserinfo_sig(
								signalString, new IDTWDataListener() {
									@Override
									public void docomplete(int errcode,
											DTWObject object) {
									}
								});
					}
				}
			});

			// Called after dialog is assigned, so its null check passes and the fetch starts.
			updateSelfInfo();

			dialog.findViewById(R.id.getmore_fromshop).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							UsageLog.instance().sendMessage(
									"SelfInfo_GetMore");
							DlgShop.show(context);
						}
					});

			dialog.findViewById(R.id.pk_player_head_frame).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 修改头像
							PhotoManager.instance().startPhotoFrame(true);
						}
					});

			dialog.findViewById(R.id.sex_boy).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The selection changes at once, before the server replies, and the
							// reply is ignored. true means boy here and false means girl below.
							arg0.setSelected(true);
							dialog.findViewById(R.id.sex_girl).setSelected(
									false);
							UsageLog.instance().sendMessage(
									"SelfInfo_SetSex_boy");
							GameManager.instance().RequestEditUserinfo_gender(
									true, new IDTWDataListener() {
										@Override
										public void docomplete(int errcode,
												DTWObject object) {
										}
									});

						}
					});

			dialog.findViewById(R.id.sex_girl).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							arg0.setSelected(true);
							dialog.findViewById(R.id.sex_boy).setSelected(
									false);
							UsageLog.instance().sendMessage(
									"SelfInfo_SetSex_girl");
							GameManager.instance().RequestEditUserinfo_gender(
									false, new IDTWDataListener() {
										@Override
										public void docomplete(int errcode,
												DTWObject object) {
										}
									});
						}
					});

			((EditText) dialog.findViewById(R.id.pk_player_signature))
					.setOnEditorActionListener(new OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							// Ends editing: clears focus, moves the cursor to the start and hides
							// the keyboard if it is active. Returning true consumes the action.
							v.clearFocus();
							((EditText) v).setSelection(0);
							InputMethodManager im = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							if (im.isActive())
								im.toggleSoftInput(
										InputMethodManager.HIDE_IMPLICIT_ONLY,
										InputMethodManager.HIDE_NOT_ALWAYS);

							return true;
						}
					});

			dialog.findViewById(R.id.history_glory_btn).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Toggles the honor section and swaps the button background to match.
							// Only opening it is logged.
							LinearLayout ll = (LinearLayout) dialog
									.findViewById(R.id.history_glory_layout);
							if (ll.getVisibility() == View.VISIBLE) {
								v.setBackgroundResource(R.drawable.history_glory_hi);
								ll.setVisibility(View.GONE);
							} else {
								UsageLog.instance().sendMessage("SelfInfo_Honor");
								v.setBackgroundResource(R.drawable.history_glory);
								ll.setVisibility(View.VISIBLE);
							}
						}
					});

			((EditText) dialog.findViewById(R.id.pk_player_signature))
					.setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							// Back released while editing only clears focus. Returning false lets
							// the event continue to other handlers.
							if (event.getAction() == KeyEvent.ACTION_UP) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									v.clearFocus();
								}
							}

							return false;
						}
					});

			((EditText) dialog.findViewById(R.id.pk_player_signature))
					.setOnFocusChangeListener(new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// The cursor is shown only while the field has focus.
							if (hasFocus) {
								((EditText) v).setCursorVisible(true);
							} else {
								((EditText) v).setCursorVisible(false);
							}
						}
					});


			dialog.findViewById(R.id.all_leaderboard_bt).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							UsageLog.instance().sendMessage(
									"Self_rank_world");
							DlgLeaderboardEntrance
									.show(context, false, true);
						}
					});

			dialog.findViewById(R.id.btn_close).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Unlike DialogServer.Close(), this closes with the default animation.
							// The field is nulled even if the dialog was not showing.
							if (null != dialog) {
								if (dialog.isShowing()) {
									dialog.dismiss();
									UsageLog.instance().sendMessage(
											"HEAD_close");
								}

								dialog = null;
							}
						}
					});

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dlg, int keyCode,
						KeyEvent event) {
					boolean bHandled = false;
					// Only back key-down is handled: the dialog is dismissed and the field nulled.
					// Other keys return false and get default handling.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						if (null != dialog) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}

							dialog = null;
						}
						bHandled = true;
					}
					return bHandled;
				}
			});
		}
	}

}
