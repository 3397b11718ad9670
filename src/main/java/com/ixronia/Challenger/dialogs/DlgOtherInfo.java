/*
 * Shows one modal profile dialog for another player, kept in static fields so only one is open at
 * a time. show() builds and sizes the window, wires the fixed buttons, then calls updatePKinfo(),
 * which fills the win counts, the last score, the chat preview and a state-dependent action button
 * from local lists. GetPersonInfo then answers asynchronously through updateinfo(), which fills
 * profile, honours, ranks and photos and hides the progress bar. The close paths dismiss the
 * dialog and null both dialog and mServer; later callbacks test those fields to learn whether
 * their dialog is still current.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.PKGameMain;
import com.ixronia.Challenger.adapters.PhotoGridAdapter;
import com.ixronia.Challenger.chat.ExpressionUtil;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.data.HistoryPKDataManager;
import com.ixronia.Challenger.data.UserData;
import com.ixronia.Challenger.game.Constant;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.GuideManager;
import com.ixronia.Challenger.game.MessageManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.HistoryPKData;
import com.ixronia.Challenger.type.HistroyGlory;
import com.ixronia.Challenger.type.IDialogServer;
import com.ixronia.Challenger.type.IGetMessageListener;
import com.ixronia.Challenger.type.IGetPKDetailListener;
import com.ixronia.Challenger.type.IGetPersonInfoListener;
import com.ixronia.Challenger.type.MessageInfo;
import com.ixronia.Challenger.type.PKDetail;
import com.ixronia.Challenger.type.PKinfo;
import com.ixronia.Challenger.type.PersonInfo;
import com.ixronia.Challenger.type.PhotoInfo;
import com.ixronia.Challenger.type.PhotoInfoArray;
import com.ixronia.Challenger.type.Playerinfo;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;
import java.util.HashMap;

// 其他人信息
public class DlgOtherInfo {
	/**
	 * The open dialog, or null once closed. show() builds a new one only when this is null or not
	 * showing, and the asynchronous callbacks compare against it before touching views.
	 */
	static Dialog dialog = null;
	/**
	 * Challenge record for the shown player. updatePKinfo searches the my-turn list, then the
	 * their-turn list, then history, and leaves it null when nothing matches. Click handlers read
	 * it later, so it always belongs to the most recently shown dialog.
	 */
	static PKinfo mPKinfo;
	/**
	 * Caller's server. The PK actions call its Close when they leave the dialog; it is cleared
	 * together with dialog.
	 */
	static IDialogServer mServer = null;

	static private PhotoGridAdapter photoGridAdapter; // 照片列表的adapter
	/**
	 * Reused across shows: updateinfo clears and refills it rather than allocating a new one each
	 * time.
	 */
	static private PhotoInfoArray photoList; // 照片列表
	/**
	 * 显示玩家的详细资料
	 * 
	 * @param context
	 * @param userOpenId
	 *            对方的openid
	 * @param facename
	 *            对方的头像地址
	 * @param username
	 *            对方的用户名
	 * @param isWorld
	 *            为true时挑战走排行榜对战，否则进入选择题包
	 * @param changeOritation
	 *            选择打开时的动画方向
	 */
	public static void show(final Context context, final String userOpenId,
			final String facename, final String username, boolean isWorld,
			boolean changeOritation, IDialogServer server) {
		// Re-entry guard: a call while a dialog is showing does nothing, and its server and
		// arguments are dropped.
		if (dialog == null || !dialog.isShowing()) {
			mServer = server;
			dialog = new Dialog(context, R.style.NobackDialog);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			// Half-strength dim behind the dialog; the flag above must be set or dimAmount has no
			// effect.
			lp.dimAmount = 0.5f;
			window.setAttributes(lp);

			View view = LayoutInflater.from(context).inflate(
					R.layout.dlg_other_info, null);
			DisplayMetrics dm = dialog.getContext().getResources()
					.getDisplayMetrics();
			// Sized from a 480-wide design: width is 444/480 of the screen, height is 675/480 of
			// the width but capped at the screen height. Example: a 720x1280 screen gives
			// 666x1012; a 480x600 screen gives 444x600.
			ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(
					dm.widthPixels * 444 / 480, Math.min(dm.heightPixels,
							dm.widthPixels * 675 / 480));
			{
				View bg = view.findViewById(R.id.main_list);
				ViewGroup.LayoutParams layoutParam = bg.getLayoutParams();
				layoutParam.width = dm.widthPixels * 444 / 480;
				layoutParam.height = Math.min(dm.heightPixels,
						dm.widthPixels * 675 / 480);
				// Ratio of the real height to the 675 design height, used to scale the 54-high
				// title. Example: height 600 gives hScale of about 0.889 and a 48 px title.
				float hScale = layoutParam.height / 675.0f;
				bg.setLayoutParams(layoutParam);

				View title = view.findViewById(R.id.title_area);
				layoutParam = title.getLayoutParams();
				layoutParam.height = (int) (54 * hScale);
				title.setLayoutParams(layoutParam);
			}
			dialog.setContentView(view, lay);
			dialog.getWindow()
					.setWindowAnimations(
							changeOritation ? R.style.dlg_right_push_in_right_out
									: R.style.dlg_left_push_in_out);
			// The spinner stays visible until updateinfo hides it after the profile arrives.
			dialog.findViewById(R.id.waitting_progressbar).setVisibility(
					View.VISIBLE);
			// Must run after setContentView, because it finds its views through
			// dialog.findViewById; it also resets mPKinfo for this player.
			updatePKinfo(context, userOpenId, facename, username, isWorld);

			dialog.show();
			// Profile request is asynchronous; the callback ignores a null info or a reply that
			// arrives after dialog has been cleared.
			GameManager.instance().GetPersonInfo(userOpenId,
					new IGetPersonInfoListener() {

						@Override
						public void docomplete(PersonInfo info) {
							if (info != null && dialog != null) {
								updateinfo(info);
							}
						}

					});
			// Screens 320 px tall or less shrink head1 to 20x20 px, and the same params object is
			// then given to head2.
			if (dm.heightPixels <= 320) {
				ViewGroup.LayoutParams params = ((RelativeLayout) dialog
						.findViewById(R.id.head1)).getLayoutParams();
				params.width = 20;
				params.height = 20;
				((RelativeLayout) dialog.findViewById(R.id.head1))
						.setLayoutParams(params);
				((RelativeLayout) dialog.findViewById(R.id.head2))
						.setLayoutParams(params);

			}
			// Chat button: does nothing during the guide. When no challenge record was found, only
			// friends may chat, using a PKinfo built from the show() arguments.
			dialog.findViewById(R.id.btn_talk).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (GuideManager.instance().needGuide()) {
								return;
							}
							UsageLog.instance().sendMessage("Other_chat");

							if (dialog != null) {
								if (mPKinfo == null) {
									if (!Challenger.IsFriend(userOpenId)) {
										return;
									}
									mPKinfo = new PKinfo();
									mPKinfo.facename = facename;
									mPKinfo.openid = userOpenId;
									mPKinfo.name = username;

								}
								// Opens chat and closes this dialog with a different exit
								// animation. Unlike the PK actions, mServer is cleared without
								// calling its Close.
								if (dialog.isShowing()) {
									DlgChat2.start(context, mPKinfo, true);
									dialog.getWindow()
											.setWindowAnimations(
													R.style.dlg_left_push_in_right_out);
									dialog.dismiss();
									dialog = null;
									mServer = null;
								}
							}
						}
					});
			// Toggles the glory layout: the button shows history_glory_hi while the layout is
			// hidden and history_glory while it is shown.
			dialog.findViewById(R.id.history_glory_btn).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (GuideManager.instance().needGuide()) {
								return;
							}
							LinearLayout ll = (LinearLayout) dialog
									.findViewById(R.id.history_glory_layout);
							if (ll.getVisibility() == View.VISIBLE) {
								v.setBackgroundResource(R.drawable.history_glory_hi);
								((LinearLayout) dialog
										.findViewById(R.id.history_glory_layout))
										.setVisibility(View.GONE);
							} else {
								v.setBackgroundResource(R.drawable.history_glory);
								((LinearLayout) dialog
										.findViewById(R.id.history_glory_layout))
										.setVisibility(View.VISIBLE);

							}
						}
					});

			// 关闭
			dialog.findViewById(R.id.btn_close).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Dismisses only if showing, but clears both fields either way, so a
							// dialog hidden some other way still resets the state.
							if (dialog != null) {
								if (dialog.isShowing()) {
									dialog.dismiss();
									UsageLog.instance().sendMessage(
											"HEAD_close");
								}
								dialog = null;
								mServer = null;
							}
						}
					});

			// Back is consumed on ACTION_DOWN only, returning true so the default cancel does not
			// run; the fields are cleared the same way as the close button.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dlg, int keyCode,
						KeyEvent event) {
					boolean ret = false;
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						ret = true;
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							dialog = null;
							mServer = null;

						}
					}
					return ret;
				}
			});
		}

	}

	/**
	 * Fills the challenge section from local data only. The my-turn list is searched first and the
	 * their-turn list second, each overwriting mPKinfo and counts on a match. The history list
	 * sets mPKinfo only if it is still null, but always overwrites the counts and supplies the
	 * last score. The results then decide the chat area, the count texts and which action button
	 * is shown.
	 */
	private static void updatePKinfo(final Context context,
			String userOpenId, final String facename, String username,
			final boolean isWorld) {
		// Counts stay 0 when no list matches; the chat rule below relies on that.
		int myscore = 0;
		int opscore = 0;
		int loseme = 0;
		int winme = 0;
		boolean haveLastScore = false;
		boolean haveMyTurnItem = false;
		boolean haveTheirTurnItem = false;
		Challenger mChallenger = Challenger.getChallenger();
		// Reset so a record from an earlier show cannot carry over to another player.
		mPKinfo = null;
		if (mChallenger != null && mChallenger.myTurnAdapter != null) {
			ArrayList<PKinfo> list = mChallenger.myTurnAdapter
					.getChallengers();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					PKinfo pkinfo = list.get(i);
					// First entry with the same openid wins; the loop stops there.
					if (pkinfo.openid.equals(userOpenId)) {
						haveMyTurnItem = true;
						mPKinfo = pkinfo;
						loseme = pkinfo.loseme;
						winme = pkinfo.winme;
						break;
					}

				}

			}
		}
		// Checked after the my-turn list, so a match here replaces mPKinfo and the counts found
		// there.
		if (mChallenger != null && mChallenger.theirTurnAdapter != null) {
			ArrayList<PKinfo> list = mChallenger.theirTurnAdapter
					.getChallengers();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					PKinfo pkinfo = list.get(i);
					if (pkinfo.openid.equals(userOpenId)) {
						haveTheirTurnItem = true;
						mPKinfo = pkinfo;
						loseme = pkinfo.loseme;
						winme = pkinfo.winme;
						break;
					}

				}

			}
		}
		ArrayList<HistoryPKData> historyPKList = HistoryPKDataManager
				.instance().GetHistroyPKData();

		// Only the first matching history entry is used, and its counts override those from the
		// turn lists.
		for (HistoryPKData historyPKData : historyPKList) {
			if (historyPKData.info.openid.equals(userOpenId)) {
				if (mPKinfo == null) {
					mPKinfo = historyPKData.info;

				}
				haveLastScore = true;
				myscore = historyPKData.detail.mUserScore;
				opscore = historyPKData.detail.mOpponentScore;
				loseme = historyPKData.info.loseme;
				winme = historyPKData.info.winme;

				TextView tvLastMyScore = (TextView) dialog
						.findViewById(R.id.tv_last_my_score);
				if (tvLastMyScore != null) {
					tvLastMyScore.setText(AppUtils.formatNumber(",####",
							myscore)
							+ "分");
				}

				TextView tvLastOpScore = (TextView) dialog
						.findViewById(R.id.tv_last_op_score);
				if (tvLastOpScore != null) {
					tvLastOpScore.setText(AppUtils.formatNumber(",####", opscore)
							+ "分");

				}

				TextView tvLastPKResult = (TextView) dialog
						.findViewById(R.id.tv_pk_result);
				if (tvLastPKResult != null) {
					// Only a strictly higher own score reads as a win; equal scores, e.g. 100 to
					// 100, show "TA赢了".
					tvLastPKResult.setText((myscore > opscore ? "你赢了(" : "TA赢了(")
							+ historyPKData.info.packageName + ")");
				}
				// 只取第一项
				break;
			}

		}

		// Chat is hidden behind not_talk_toast only for a non-friend with no history entry and
		// both counts zero; a stranger with winme 1 still gets the chat area.
		if (!Challenger.isFriend(userOpenId) && !haveLastScore && loseme == 0
				&& winme == 0) {
			dialog.findViewById(R.id.not_talk_toast).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.talk_relativelayout).setVisibility(
					View.GONE);
		} else {
			dialog.findViewById(R.id.not_talk_toast).setVisibility(View.GONE);
			dialog.findViewById(R.id.talk_relativelayout).setVisibility(
					View.VISIBLE);
			// owner pins this dialog so a late message list returns without touching a closed or
			// newer dialog.
			final Dialog owner = dialog;
			MessageManager.instance().GetMessage(userOpenId,
					new IGetMessageListener() {
						@Override
						public void DoComplete(final ArrayList<MessageInfo> list) {
							if (dialog != owner) {
								return;
							}
							if (list != null && list.size() > 0) {
								// The last list element is taken as the latest message. The head
								// shows the current user's "f" value when msgtome is 0, otherwise
								// the other player's facename.
								String msg = list.get(list.size() - 1).message;
								SpannableString spannableString = ExpressionUtil
										.getExpressionString(context, msg,
												Constant.zhengze);
								// A null result falls back to the click-to-talk prompt, the same
								// as an empty or null list.
								if (spannableString != null) {
									dialog.findViewById(R.id.click_to_talk_text)
											.setVisibility(View.GONE);
									BitmapManager.INSTANCE
											.setImageAndRequestNormalSize(
													(ImageView) dialog
															.findViewById(R.id.iv_head),
													list.get(list.size() - 1).msgtome == 0 ? UserData
															.instance().GetUserInfo()
															.getStrValue("f")
															: facename);
									((TextView) dialog.findViewById(R.id.tv_talk_last_msg))
											.setText(spannableString);
									dialog.findViewById(R.id.talk_last_msg_layout)
											.setVisibility(View.VISIBLE);
								} else {
									dialog.findViewById(R.id.talk_last_msg_layout)
											.setVisibility(View.GONE);
									dialog.findViewById(R.id.click_to_talk_text)
											.setVisibility(View.VISIBLE);
								}

							} else {
								dialog.findViewById(R.id.talk_last_msg_layout)
										.setVisibility(View.GONE);
								dialog.findViewById(R.id.click_to_talk_text)
										.setVisibility(View.VISIBLE);
							}
						}
					});
		}
		View lastScoreLayout = dialog.findViewById(R.id.last_score_layout);
		if (lastScoreLayout != null) {
			lastScoreLayout.setVisibility(haveLastScore ? View.VISIBLE
					: View.GONE);
		}

		// tv_my_win is filled from loseme and tv_op_win from winme.
		TextView tvMyWin = ((TextView) dialog.findViewById(R.id.tv_my_win));
		if (tvMyWin != null) {
			tvMyWin.setText(AppUtils.formatNumber(",####", loseme));
		}
		TextView tvOpWin = ((TextView) dialog.findViewById(R.id.tv_op_win));
		if (tvOpWin != null) {
			tvOpWin.setText(AppUtils.formatNumber(",####", winme));
		}

		// The first matching branch wins: my-turn "o-n" accepts, my-turn "b-b" gets back, canPk
		// starts a new challenge, my-turn "c-d" collects a reward, their-turn "m-n" shows waiting
		// text, and anything else starts a new challenge. A my-turn "c-d" record reaches its
		// branch only when canPk returns false.
		Button tvOtherPkStateButton = (Button) dialog
				.findViewById(R.id.dlg_other_info_pkstate_bt);
		if (tvOtherPkStateButton != null) {
			if (haveMyTurnItem && mPKinfo.state.equals("o-n")) {

				tvOtherPkStateButton.setBackgroundResource(
					R.drawable.dlg_otherinfo_accept_pk_btn);
				tvOtherPkStateButton.setOnClickListener(
					new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						UsageLog.instance().sendMessage("Other_accept");

						// The same 6 is passed to HasHp, hpEmpty, DlgAnimation and
						// PKGameMain.start, so these calls must change together.
						if (Challenger.HasHp(6)) {
							acceptPK();
						} else {
							DlgShop.hpEmpty(context, 6);
							// Re-enables the button after the shop prompt so the player can try
							// again.
							v.setEnabled(true);
						}
					}

					private void acceptPK() {
						// The game starts only when the animation dialog is dismissed; after that
						// this dialog closes and the caller's server gets Close.
						DlgAnimation.show(context, 4, 6,
								new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dismissed) {

										UsageLog.instance().sendMessage("ANS_open",
												"accept");
										// Playerinfo is built from mPKinfo as it is at dismiss
										// time, so mPKinfo must still hold this player's record
										// then.
										PKGameMain.start(context, 6,
												new Playerinfo(mPKinfo.name,
														mPKinfo.openid,
														mPKinfo.facename,
														mPKinfo.friendtype,
														0, mPKinfo.loseme,
														mPKinfo.winme,
														mPKinfo.level), 0, "1",
												0, mPKinfo.pkid, null);
										if (dialog != null
												&& dialog.isShowing()) {
											dialog.getWindow()
													.setWindowAnimations(
													R.style.dlg_left_push_in_right_out);
											dialog.dismiss();
											if (mServer != null) {
												mServer.Close(null);
											}
											dialog = null;
											mServer = null;
										}
									}
								});
					}
				});
			} else if (haveMyTurnItem && mPKinfo.state.equals("b-b")) {

				tvOtherPkStateButton.setBackgroundResource(
					R.drawable.dlg_otherinfo_get_back_bud_btn);
				tvOtherPkStateButton.setOnClickListener(
					new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						UsageLog.instance().sendMessage("Other_getback");

						getBackFlowerBud();
					}

					private void getBackFlowerBud() {
						// Once the request completes, whatever its code, the lists are refreshed
						// and this dialog closes; code and data are not read.
						GameManager.instance().RequestBringbud(mPKinfo.pkid,
							mPKinfo.openid, new DTWData.IDTWDataListener() {

							@Override
							public void docomplete(int code,
									DTWData.DTWObject data) {
								Challenger.Refresh();
								if (dialog != null && dialog.isShowing()) {
									dialog.getWindow()
											.setWindowAnimations(
											R.style.dlg_left_push_in_right_out);
									dialog.dismiss();
									if (mServer != null) {
										mServer.Close(null);
									}
									dialog = null;
									mServer = null;
								}
							}
						});
					}
				});
			} else if (Challenger.canPk(userOpenId)) {
				tvOtherPkStateButton.setBackgroundResource(
					R.drawable.dlg_otherinfo_start_new_pk_btn);
				tvOtherPkStateButton
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								UsageLog.instance().sendMessage("Other_challenge");

								// Uses the stored record when there is one, otherwise a minimal
								// PKinfo from the show() arguments. isWorld picks the leaderboard
								// challenge over the pack chooser.
								if (mPKinfo != null) {
									if (isWorld) {
										DlgPkLeaderboard.show(context, mPKinfo, null);
									} else {
										DlgChoosePack.show(context, mPKinfo,
												false, null);
									}
								} else {
									PKinfo pkinfo = new PKinfo();
									pkinfo.facename = facename;
									pkinfo.name = username;
									pkinfo.openid = userOpenId;
									if (isWorld) {
										DlgPkLeaderboard.show(context, pkinfo, null);
									} else {
										DlgChoosePack.show(context, pkinfo, false, null);
									}
								}
								if (dialog != null && dialog.isShowing()) {
									dialog.getWindow()
											.setWindowAnimations(
											R.style.dlg_left_push_in_right_out);
									dialog.dismiss();
									if (mServer != null) {
										mServer.Close(null);
									}
									dialog = null;
									mServer = null;
								}
							}
						});
			} else if (haveMyTurnItem && mPKinfo.state.equals("c-d")) {

				tvOtherPkStateButton.setBackgroundResource(
					R.drawable.dlg_otherinfo_get_reward_btn);
				tvOtherPkStateButton.setOnClickListener(
					new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						UsageLog.instance().sendMessage("Other_reward");

						checkResult();
					}

					private void checkResult() {
						GameManager.instance().RequestPKDetail(mPKinfo.pkid,
								new IGetPKDetailListener() {
									@Override
									public void Docomplete(PKDetail detail) {
										// The listener unregisters itself first. It returns early,
										// leaving this dialog open, if the main activity is gone
										// or detail is null.
										GameManager.instance()
												.UnRequestPKDetail(this);
										Challenger main = Challenger
												.getChallenger();
										if (main == null || main.isFinishing()) {
											return;
										}
										if (detail == null) {
											return;
										}

										// Label for the usage log: 30 to 50 is "lose", equal
										// scores are "draw", anything else is "win".
										String win = "win";
										if (detail.mUserScore < detail.mOpponentScore) {
											win = "lose";
										} else if (detail.mUserScore == detail.mOpponentScore) {
											win = "draw";
										}
										UsageLog.instance().sendMessage("PK_RES",
												"reward", win);

										// The gift sign is flipped on a new PKinfo built from
										// mPKinfo, not on mPKinfo itself; e.g. 20 becomes -20.
										PKinfo newinfo = new PKinfo(mPKinfo);
										newinfo.gift = -newinfo.gift;
										DlgAddCoin.show(context, newinfo,
												detail, null);
										
										if (dialog != null && dialog.isShowing()) {
											dialog.getWindow()
													.setWindowAnimations(
													R.style.dlg_left_push_in_right_out);
											dialog.dismiss();
											if (mServer != null) {
												mServer.Close(null);
											}
											dialog = null;
											mServer = null;
										}
									}
								});
					}
				});
			} else if (haveTheirTurnItem && mPKinfo.state.equals("m-n")) {
				// Waiting text replaces the action button entirely.
				dialog.findViewById(R.id.tv_waitting_other_pk).setVisibility(
						View.VISIBLE);
				tvOtherPkStateButton.setVisibility(View.GONE);
			} else {
				// Fallback: same new-challenge behaviour as the canPk branch.
				tvOtherPkStateButton.setBackgroundResource(
					R.drawable.dlg_otherinfo_start_new_pk_btn);
				tvOtherPkStateButton
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								UsageLog.instance().sendMessage("Other_challenge");

								if (mPKinfo != null) {
									if (isWorld) {
										DlgPkLeaderboard.show(context, mPKinfo, null);
									} else {
										DlgChoosePack.show(context, mPKinfo,
												false, null);
									}
								} else {
									PKinfo pkinfo = new PKinfo();
									pkinfo.facename = facename;
									pkinfo.name = username;
									pkinfo.openid = userOpenId;
									if (isWorld) {
										DlgPkLeaderboard.show(context, pkinfo, null);
									} else {
										DlgChoosePack.show(context, pkinfo, false, null);
									}
								}
								if (dialog != null && dialog.isShowing()) {
									dialog.getWindow()
											.setWindowAnimations(
											R.style.dlg_left_push_in_right_out);
									dialog.dismiss();
									if (mServer != null) {
										mServer.Close(null);
									}
									dialog = null;
									mServer = null;
								}
							}
						});
			}
		}
	}

	/**
	 * Fills the profile part of the open dialog from info. A null info or a cleared dialog, or a
	 * NullPointerException anywhere inside, ends in DialogServer.Close, which closes the dialog if
	 * it is still showing. The spinner is hidden only when every step succeeds.
	 */
	public static void updateinfo(final PersonInfo info) {
		try {
			if (info != null && dialog != null) {
				ImageView ivHead = (ImageView) dialog
						.findViewById(R.id.pk_player_head);
				BitmapManager.INSTANCE
						.setImageAndRequestLargeSize(ivHead, info.facename);

				// Handlers capture this info and read the context from dialog when clicked, so
				// they rely on dialog still being set at that time.
				dialog.findViewById(R.id.btn_master).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (GuideManager.instance().needGuide()) {
									return;
								}
								UsageLog.instance()
										.sendMessage("View_other_talent");

								DlgSelfMaster.show(dialog.getContext(), info, false);
							}
						});
				dialog.findViewById(R.id.btn_popular).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (GuideManager.instance().needGuide()) {
									return;
								}
								UsageLog.instance().sendMessage("View_other_gift");
								DlgSelfGift.show(dialog.getContext(), info, false);
							}
						});
				TextView tvName = (TextView) dialog
						.findViewById(R.id.pk_player_name);
				if (tvName != null) {
					tvName.setText(info.name);
				}
				TextView tvLevelAndGender = (TextView) dialog
						.findViewById(R.id.level_and_gender);
				if (tvLevelAndGender != null) {
					// Level text carries a right-hand gender icon; any gender other than the two
					// constants clears the icons.
					tvLevelAndGender.setText("Lv." + String.valueOf(info.level));
					if (info.gender == Constant.Gender_boy) {
						tvLevelAndGender.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.boy_icon, 0);
					} else if (info.gender == Constant.Gender_girl) {
						tvLevelAndGender.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.girl_icon, 0);
					} else {
						tvLevelAndGender.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							0, 0);
					}
				}
				TextView tv_signature = (TextView) dialog
						.findViewById(R.id.pk_player_signature);
				if (tv_signature != null) {
					tv_signature.setText(info.sign);
				}
				TextView tvCurWeekPopular = (TextView) dialog
						.findViewById(R.id.cur_week_Popularity);
				if (tvCurWeekPopular != null) {
					tvCurWeekPopular.setText(dialog.getContext().getResources()
							.getString(R.string.cur_week_popular)
							+ AppUtils.formatNumber(",####", info.flower));
				}
				TextView tvHistoryWeekPopular = (TextView) dialog
						.findViewById(R.id.history_week_Popularity);
				if (tvHistoryWeekPopular != null) {
					tvHistoryWeekPopular.setText(dialog.getContext()
							.getResources().getString(R.string.history_week_popular)
							+ AppUtils.formatNumber(",####", info.history_flower));

				}
				ListView honorListView = (ListView) dialog
						.findViewById(R.id.Honor_records);
				// Built only when there are honours. Each entry lists only the ranks above 0; e.g.
				// flower 3, score 0, richmen 12 gives "人气榜第3名；富豪榜第12名。".
				if (honorListView != null && info.histroyGlories.size() > 0) {
					ArrayList<HashMap<String, String>> honorArrayList = new ArrayList<HashMap<String, String>>();
					for (HistroyGlory histroyGlory : info.histroyGlories) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("date", histroyGlory.date);
						map.put("content",
							(histroyGlory.rank_all_flower <= 0 ? ""
							: ("人气榜第"
							+ histroyGlory.rank_all_flower
							+ "名；"))
							+ (histroyGlory.rank_all_score <= 0 ? ""
							: ("总分榜第"
							+ histroyGlory.rank_all_score
							+ "名；"))
							+ (histroyGlory.rank_all_richmen <= 0 ? ""
							: ("富豪榜第"
							+ histroyGlory.rank_all_richmen + "名。")));
						honorArrayList.add(map);
					}
					SimpleAdapter simpleAdapter = new SimpleAdapter(
						dialog.getContext(),
						honorArrayList,
						R.layout.honor_item,
						new String[] {
							"date", "content"
					},
						new int[] {
							R.id.date, R.id.content
					});
					honorListView.setAdapter(simpleAdapter);
					DisplayMetrics dm = dialog.getContext().getResources()
							.getDisplayMetrics();
					ViewGroup.LayoutParams params = honorListView.getLayoutParams();
					// 61 dp per row: 3 rows at density 2.0 gives a height of 366 px.
					params.height = (int) (61 * honorArrayList.size() * dm.density);
					honorListView.setLayoutParams(params);
				}
				Button tvselfmaster = (Button) dialog.findViewById(R.id.btn_master);
				if (tvselfmaster != null) {
					tvselfmaster.setText("达人点数："
						+ AppUtils.formatNumber(",####", info.talent));
				}
				{
					TextView tvflowerposition = (TextView) dialog
							.findViewById(R.id.tv_flower_position);
					if (tvflowerposition != null) {
						// Ranks above 9998 are shown as "无"; the rich-man rank below uses the same
						// cut-off.
						tvflowerposition
								.setText(info.rank_all_flower > 9998 ? "无"
									: AppUtils
									.formatNumber(",####",
									info.rank_all_flower));
					}

				}
				{
					TextView tvRichManPosition = (TextView) dialog
							.findViewById(R.id.tv_rich_man);
					if (tvRichManPosition != null) {
						tvRichManPosition
								.setText(info.rank_all_richmen > 9998 ? "无"
									: AppUtils.formatNumber(",####",
									info.rank_all_richmen));
					}
				}
				{
					dialog.findViewById(R.id.all_leaderboard_bt).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (GuideManager.instance().needGuide())
							{
								return;
							}

							UsageLog.instance().sendMessage("Other_rank_world");

							// The scores must be set before show so the entrance dialog can use
							// them.
							DlgLeaderboardEntrance.setScore(info.rank_all_flower,
									info.rank_all_richmen);
							DlgLeaderboardEntrance.show(dialog.getContext(), false,
								false);

						}
					});

				}
				ImageView tvMyhead = (ImageView) dialog.findViewById(R.id.iv_my_head);
				if (tvMyhead != null) {
					BitmapManager.INSTANCE
							.setImageAndRequestNormalSize(
									tvMyhead,
									UserData.instance().GetUserInfo()
											.getStrValue("f"));
				}
				ImageView tvOtherhead = (ImageView) dialog.findViewById(R.id.iv_op_head);
				if (tvOtherhead != null) {

					BitmapManager.INSTANCE
							.setImageAndRequestNormalSize(
									tvOtherhead, info.facename);

				}
				DisplayMetrics dm = dialog.getContext().getResources()
						.getDisplayMetrics();

				// At most the first two photos are used; the sublist is copied into a new list,
				// while two or fewer use info.photo directly.
				ArrayList<String> tmpArr = info.photo;
				if (info.photo.size() > 2) {
					tmpArr = new ArrayList<String>(info.photo.subList(0, 2));
				}

				if (photoList != null) {
					photoList.clear();
				} else {
					photoList = new PhotoInfoArray();
				}
				for (String string : tmpArr) {
					photoList.add(new PhotoInfo("", string, 1));

				}
				GridView gv = (GridView) dialog.findViewById(R.id.gv_photo_list);
				ViewGroup.LayoutParams params = gv.getLayoutParams();
				int count = photoList.size();
				if (count > 2) {
					count = 2;
				}
				// The photo strip shows only outside the guide and when there are photos. Each
				// column is 105 dp wide. Example at density 1.5 with 2 photos: 157*2=314 px wide,
				// 157 px tall, 150 px columns, 7 px spacing.
				if (!GuideManager.instance().needGuide() && count > 0) {
					dialog.findViewById(R.id.horizontalScrollView1).setVisibility(
							View.VISIBLE);
					params.width = (int) (105 * dm.density) * count;
					params.height = (int) (105 * dm.density);
					gv.setLayoutParams(params);
					gv.setColumnWidth((int) (100 * dm.density)); // 设置列表项宽
					gv.setHorizontalSpacing((int) (5 * dm.density)); // 设置列表项水平间距
					gv.setVerticalSpacing(0);
					gv.setStretchMode(GridView.NO_STRETCH);
					gv.setNumColumns(count); // 设置列数量=列表集合数
					photoGridAdapter = new PhotoGridAdapter(dialog.getContext(), photoList, false);

					gv.setAdapter(photoGridAdapter);

				} else {
					dialog.findViewById(R.id.horizontalScrollView1).setVisibility(
							View.GONE);
				}
				// Reached only on the success path, so a failed update closes the dialog with the
				// spinner still showing.
				dialog.findViewById(R.id.waitting_progressbar).setVisibility(
						View.GONE);

			} else {
				DialogServer.Close(null);
			}
		} catch (NullPointerException ex) {
			DialogServer.Close(null);
		}

	}

	/**
	 * Internal close handler used by updateinfo; only Close does anything. It clears mServer
	 * without calling the caller's Close.
	 */
	private static IDialogServer DialogServer = new IDialogServer() {

		@Override
		public void onItemSelected(int index) {

		}

		@Override
		public void RefreshComplete() {

		}

		@Override
		public void Wait() {

		}

		@Override
		public void Close(Bundle bundle) {
			// When dialog is non-null but already hidden, the fields are left set; show() still
			// rebuilds, because it tests isShowing.
			if (dialog != null && dialog.isShowing()) {

				if (dialog.isShowing()) {
					dialog.getWindow().setWindowAnimations(
							R.style.dlg_left_push_in_right_out);
					dialog.dismiss();
					UsageLog.instance().sendMessage("dlg_otherinfo_close");

				}
				dialog = null;
				mServer = null;
			}
		}

	};

}
