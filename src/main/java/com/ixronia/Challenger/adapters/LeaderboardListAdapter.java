/*
 * Binds a leaderboard into list rows: one row per ranked player, plus a trailing row for the
 * current user when the user is absent and the board is not last week's. That extra row is built
 * from UserData and from the score, rank and shortfall given to the constructor. The constructor
 * and getCount find the user by openid, and mMyPos carries that rank into getView. getView
 * highlights the user's row and gives it a summary button that asks GameManager for data and opens
 * DlgWeeklyPresent; other rows get a PK or profile button depending on Challenger.canPk. The type
 * code picks world or friend colours, score units and dialog paths, and _CloseDialog acts only
 * after setDialogServer.
 */
package com.ixronia.Challenger.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.data.DTWData.DTWObject;
import com.ixronia.Challenger.data.DTWData.IDTWDataListener;
import com.ixronia.Challenger.data.UserData;
import com.ixronia.Challenger.dialogs.DlgChoosePack;
import com.ixronia.Challenger.dialogs.DlgLeaderboard;
import com.ixronia.Challenger.dialogs.DlgOtherInfo;
import com.ixronia.Challenger.dialogs.DlgPkLeaderboard;
import com.ixronia.Challenger.dialogs.DlgSelfInfo;
import com.ixronia.Challenger.dialogs.DlgWeeklyPresent;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.IDialogServer;
import com.ixronia.Challenger.type.PKinfo;
import com.ixronia.Challenger.type.Playerinfo;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;

public class LeaderboardListAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Board code: the three _a codes count as world boards and the three _f codes as friend
	 * boards. The f_ prefix selects the popularity unit, b_ the gift-coin unit, and any other code
	 * keeps the points unit.
	 */
	private String type = null;
	private ArrayList<Playerinfo> mRankList = null;
	/**
	 * 1-based rank of the current user, or -1 when unknown or after getCount removed the user;
	 * getView highlights row mMyPos - 1 and prints it in the trailing self row.
	 */
	private int mMyPos = -1;
	private int mMyScore = -1;
	/**
	 * Score the user still needs to get onto the board; shown only in the self row, when mMyPos is
	 * 9999 or more and this is positive.
	 */
	private int need_scroe = -1;
	private IDialogServer mServer = null;
	/**
	 * True for last week's board: getCount then strips the user's own entry and adds no self row.
	 */
	private boolean mIsLastWeek = false;

	public LeaderboardListAdapter(Context context, boolean isLastweek,
			String newtype, int mypos, int myscore,
			ArrayList<Playerinfo> ranklist, int needScore) {
		this.context = context;
		this.mIsLastWeek = isLastweek;
		this.mMyPos = mypos;
		this.mMyScore = myscore;
		this.mRankList = ranklist;
		this.type = newtype;
		this.need_scroe = needScore;
		// The rank found in the list replaces the mypos argument. The match ignores case, unlike
		// getCount, and with duplicates the last match wins; a user at index 4 gives mMyPos 5.
		String myId = UserData.instance().GetUserInfo().getStrValue("openid");
		for (int i = 0; i < this.mRankList.size(); i++)
			if (this.mRankList.get(i).openid.equalsIgnoreCase(myId)) {
				this.mMyPos = i + 1;
			}
	}

	/**
	 * Stores the host dialog that _CloseDialog closes; until this is called _CloseDialog does
	 * nothing.
	 */
	public void setDialogServer(IDialogServer serv) {
		this.mServer = serv;
	}

	/**
	 * True when nobody but the user is shown: the list is null or empty, or it holds a single
	 * entry that is the user (mMyPos 1).
	 */
	public boolean isOnlyMe() {

		if (mRankList == null || mRankList.size() == 0
				|| mRankList.size() == 1 && mMyPos == 1)
			return true;

		return false;
	}

	public boolean isWorld() {

		if (this == null || type == null)
			return false;

		// A null type counts as not world, which sends PK and info clicks down the friend path.
		return type.equals("s_a") || type.equals("f_a") || type.equals("b_a");
	}

	public String getType() {
		return type;
	}

	/**
	 * On last week's board this also removes the user's entry from the list and resets mMyPos, so
	 * the count and the list change on that call. Example: 10 entries without the user on the
	 * current week give 11 rows, the 11th drawn as the self row; with the user present the count
	 * stays 10.
	 */
	public int getCount() {
		if (mRankList != null) {
			boolean iAmInTheList = false;
			Playerinfo iter;
			String myId = UserData.instance().GetUserInfo().getStrValue(
					"openid");
			// Scans from the end with a case-sensitive compare and stops at the first match.
			for (int i = mRankList.size() - 1; i >= 0; i--)
				if ((iter = (Playerinfo) mRankList.get(i)).openid.equals(myId)) {
					iAmInTheList = true;
					if (this.mIsLastWeek) {
						this.mRankList.remove(iter);
						this.mMyPos = -1;
					}
					break;
				}
			int cn = mRankList.size();
			return (iAmInTheList || this.mIsLastWeek) ? cn : cn + 1;
		}
		return 0;
	}

	public Object getItem(int position) {
		if (position < getCount())
			return mRankList.get(position);
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Closes the host dialog through mServer, passing null.
	 */
	public void _CloseDialog() {
		if (this.mServer != null)
			this.mServer.Close(null);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Kept for the world PK listener, which reads the list entry at click time rather than
		// using the captured info.
		final int positionfinal = position;

		View rowView = null;

		// Recycled rows keep earlier state, so each branch below resets the background, the button
		// drawable and the click listeners.
		if (convertView == null) {
			rowView = LayoutInflater.from(context).inflate(
					R.layout.leaderboard_list_item, null);
		} else {
			rowView = convertView;
		}

		// Any exception while binding is caught and ignored, and the possibly half-filled row is
		// still returned.
		try {
			// Positions inside the list draw a ranked player; the one position past the end exists
			// only when getCount added it and draws the user's own row.
			if (position < mRankList.size()) {
				// Hidden here because a recycled self row may have shown the shortfall text.
				rowView.findViewById(R.id.tv_player_need_score).setVisibility(
						View.GONE);
				final Playerinfo info = (Playerinfo) mRankList.get(position);

				// mMyPos is 1-based, so rank 3 highlights position 2.
				if (position == mMyPos - 1) {
					rowView.setBackgroundResource(R.drawable.pk_list_item_bg_hi);
					rowView.findViewById(R.id.btn_do_something)
							.setBackgroundResource(R.drawable.pk_review_result_btn);
					final View row = rowView;
					rowView.findViewById(R.id.btn_do_something)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									// The button stays disabled and the spinner visible until the
									// summary callback returns, which blocks repeat requests.
									row.findViewById(R.id.btn_do_something)
											.setEnabled(false);
									row.findViewById(R.id.progressbar)
											.setVisibility(View.VISIBLE);
									GameManager.instance()
											.RequestGetSummary(
													new IDTWDataListener() {

														@Override
														public void docomplete(
																int c,
																DTWObject data) {
															if (c == DTWData.SUCCESS) {
																// On success the present dialog opens, and the
																// button and spinner are restored, only while
																// DlgLeaderboard.dialog is non-null.
																if (DlgLeaderboard.dialog != null) {
																	DlgWeeklyPresent
																			.show(context,
																					data,
																					"rank");
																	row.findViewById(
																			R.id.btn_do_something)
																			.setEnabled(
																					true);
																	row.findViewById(
																			R.id.progressbar)
																			.setVisibility(
																					View.INVISIBLE);
																}
															} else {
																row.findViewById(
																		R.id.btn_do_something)
																		.setEnabled(
																				true);
																row.findViewById(
																		R.id.progressbar)
																		.setVisibility(
																				View.INVISIBLE);
															}
														}
													});
								}
							});

					rowView.findViewById(R.id.iv_player_head_frame)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									DlgSelfInfo.show(context);
								}
							});

				} else {
					rowView.setBackgroundResource(R.drawable.pk_list_item_bg);

					// Players allowed a PK get the PK button; anyone else gets a button that opens
					// their profile.
					if (Challenger.canPk(info.openid)) {
						rowView.findViewById(R.id.btn_do_something)
								.setBackgroundResource(
										R.drawable.pk_new_pk_btn);
						rowView.findViewById(R.id.btn_do_something)
								.setOnClickListener(
										new OnClickListener() {

											@Override
											public void onClick(View v) {
												// World boards open the PK leaderboard dialog.
												// Friend boards copy the captured entry's fields
												// into a PKinfo for the pack chooser.
												if (isWorld()) {
													UsageLog.instance()
															.sendMessage(
																	"RANK_pk_world");
													DlgPkLeaderboard
															.show(context,
																	null,
																	mRankList
																			.get(positionfinal));

												} else {
													UsageLog.instance()
															.sendMessage(
																	"RANK_pk_friend");
													PKinfo pkinfo = new PKinfo();
													pkinfo.name = info.username;
													pkinfo.openid = info.openid;
													pkinfo.facename = info.facename;
													pkinfo.friendtype = info.friendType;
													pkinfo.loseme = info.loseme;
													pkinfo.winme = info.winme;
													pkinfo.level = info.level;
													DlgChoosePack.show(context,
															pkinfo, false, null);
												}
											}
										});

					} else {
						rowView.findViewById(R.id.btn_do_something)
								.setBackgroundResource(
										R.drawable.pk_review_result_btn);
						rowView.findViewById(R.id.btn_do_something)
								.setOnClickListener(
										new OnClickListener() {

											@Override
											public void onClick(View v) {

												UsageLog.instance()
														.sendMessage(
																"RANK_checkInfo");
												DlgOtherInfo.show(context,
														info.openid,
														info.facename,
														info.username,
														isWorld(), false, null);

											}
										});
					}

					rowView.findViewById(R.id.iv_player_head_frame)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									DlgOtherInfo.show(context, info.openid,
											info.facename, info.username,
											isWorld(), false, null);
								}
							});
				}

				ImageView ivHead = (ImageView) rowView
						.findViewById(R.id.iv_player_head);

				BitmapManager.INSTANCE
						.setImageAndRequestInAdapterNormalSize(this, ivHead,
								info.facename);

				TextView tvName = (TextView) rowView
						.findViewById(R.id.tv_player_name);
				if (tvName != null) {
					tvName.setText(info.username);
					// Name colour depends only on world versus friend; any other code leaves the
					// recycled view's colour unchanged.
					if (type.equals("s_a") || type.equals("b_a")
							|| type.equals("f_a")) {
						tvName.setTextColor(Color.parseColor("#a94604"));
					} else if (type.equals("s_f") || type.equals("b_f")
							|| type.equals("f_f")) {
						tvName.setTextColor(Color.parseColor("#7d0264"));
					}
				}

				TextView tvScore = (TextView) rowView
						.findViewById(R.id.tv_player_score);
				if (tvScore != null) {
					// Gift boards also prefix the score with a sent-out word; every board formats
					// the number through AppUtils.formatNumber with the ",####" pattern.
					String scoreUnit = "分";
					boolean isWorldRank = type.equals("f_a");
					if (isWorldRank || type.equals("f_f"))
						scoreUnit = "人气";
					else if (type.equals("b_a") || type.equals("b_f"))
						scoreUnit = "礼币";

					if (type.equals("b_a") || type.equals("b_f"))
						tvScore.setText("送出"
								+ AppUtils.formatNumber(",####", info.score)
								+ scoreUnit);
					else
						tvScore.setText(AppUtils.formatNumber(",####",
								info.score) + scoreUnit);
					if (type.equals("s_a") || type.equals("b_a")
							|| type.equals("f_a"))
						tvScore.setTextColor(Color.parseColor("#6d3101"));
					else if (type.equals("s_f") || type.equals("b_f")
							|| type.equals("f_f"))
						tvScore.setTextColor(Color.parseColor("#381300"));

				}

				TextView tvPosition = (TextView) rowView
						.findViewById(R.id.tv_position);

				if (tvPosition != null) {
					tvPosition.setText(String.valueOf(position + 1));
					// Font size shrinks with the digit count of the 1-based rank: position 8 (rank
					// 9) gets 30dip, position 9 (rank 10) 20dip, position 999 (rank 1000) 12dip.
					if (position < 9)
						tvPosition.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
					else if (position < 99)
						tvPosition.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
					else if (position < 999)
						tvPosition.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					else
						tvPosition.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

					// The first three ranks get their own colours; every later rank shares one.
					switch (position) {
					case 0:
						tvPosition.setTextColor(Color.parseColor("#d10a76"));
						break;
					case 1:
						tvPosition.setTextColor(Color.parseColor("#e97106"));
						break;
					case 2:
						tvPosition.setTextColor(Color.parseColor("#24acc9"));
						break;
					default:
						tvPosition.setTextColor(Color.parseColor("#5aab03"));
						break;
					}

					tvPosition.setHeight(LayoutParams.WRAP_CONTENT);
				}

			} else {
				// The self row always uses the highlighted background, like the user's row inside
				// the list.
				rowView.setBackgroundResource(R.drawable.pk_list_item_bg_hi);
				rowView.findViewById(R.id.btn_do_something).setBackgroundResource(
						R.drawable.pk_review_result_btn);
				final View row = rowView;
				rowView.findViewById(R.id.btn_do_something).setOnClickListener(
						new OnClickListener() {

							public void onClick(View v) {

								row.findViewById(R.id.btn_do_something).setEnabled(false);
								row.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);

								GameManager.instance().RequestGetSummary(
										new IDTWDataListener() {
											public void docomplete(int c,
													DTWObject data) {
												if (c == DTWData.SUCCESS) {
													// Unlike the highlighted ranked row, this opens the
													// dialog on any success without checking
													// DlgLeaderboard.dialog.
													DlgWeeklyPresent.show(context,
															data, "rank");
													row.findViewById(
															R.id.btn_do_something)
															.setEnabled(true);
													row.findViewById(
															R.id.progressbar)
															.setVisibility(
																	View.INVISIBLE);
												} else {
													row.findViewById(
															R.id.btn_do_something)
															.setEnabled(true);
													row.findViewById(
															R.id.progressbar)
															.setVisibility(
																	View.INVISIBLE);
												}
											}
										});
							}
						});

				ImageView ivHead = (ImageView) rowView
						.findViewById(R.id.iv_player_head);

				BitmapManager.INSTANCE
						.setImageAndRequestInAdapterNormalSize(this, ivHead,
								UserData.instance().GetUserInfo().getStrValue("f"));

				rowView.findViewById(R.id.iv_player_head_frame)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								DlgSelfInfo.show(context);
							}
						});

				TextView tvName = (TextView) rowView
						.findViewById(R.id.tv_player_name);

				if (tvName != null) {
					tvName.setText(UserData.instance().GetUserInfo()
							.getStrValue("n"));
					if (type.equals("s_a") || type.equals("b_a")
							|| type.equals("f_a")) {
						tvName.setTextColor(Color.parseColor("#a94604"));
					} else if (type.equals("s_f") || type.equals("b_f")
							|| type.equals("f_f")) {
						tvName.setTextColor(Color.parseColor("#7d0264"));
					}
				}

				TextView tvScore = (TextView) rowView
						.findViewById(R.id.tv_player_score);
				// Declared outside the tvScore check because the shortfall text below also uses
				// it.
				String scoreUnit = "分";
				if (tvScore != null) {
					boolean isWorldRank = type.equals("f_a");
					if (isWorldRank || type.equals("f_f"))
						scoreUnit = "人气";
					else if (type.equals("b_a") || type.equals("b_f"))
						scoreUnit = "礼币";

					if (type.equals("b_a") || type.equals("b_f"))
						tvScore.setText("送出" + AppUtils.formatNumber(",####", mMyScore)
								+ scoreUnit);
					else
						tvScore.setText(AppUtils.formatNumber(",####", mMyScore)
								+ scoreUnit);

					if (type.equals("s_a") || type.equals("b_a")
							|| type.equals("f_a"))
						tvScore.setTextColor(Color.parseColor("#6d3101"));
					else if (type.equals("s_f") || type.equals("b_f")
							|| type.equals("f_f"))
						tvScore.setTextColor(Color.parseColor("#381300"));
				}

				TextView tvPosition = (TextView) rowView
						.findViewById(R.id.tv_position);
				if (tvPosition != null) {
					// Ranks below 9999 are printed. At 9999 or more the row shows the shortfall
					// text when need_scroe is positive, otherwise the literal 9999; for example
					// need_scroe 120 on a points board gives "差120分上榜".
					if (mMyPos < 9999) {
						tvPosition.setText(String.valueOf(mMyPos));
						((TextView) rowView
								.findViewById(R.id.tv_player_need_score))
								.setVisibility(View.GONE);

					} else {
						if (need_scroe > 0) {
							tvPosition.setText("");
							rowView.findViewById(R.id.tv_player_need_score)
									.setVisibility(View.VISIBLE);
							((TextView) rowView
									.findViewById(R.id.tv_player_need_score))
									.setText("差" + need_scroe + scoreUnit
											+ "上榜");
						} else {
							rowView.findViewById(R.id.tv_player_need_score)
									.setVisibility(View.GONE);
							tvPosition.setText("9999");

						}

					}

					// Sized on mMyPos directly because it is already 1-based, so the thresholds
					// are 10/100/1000 instead of the 9/99/999 used for positions.
					if (mMyPos < 10)
						tvPosition
								.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
					else if (mMyPos < 100)
						tvPosition
								.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
					else if (mMyPos < 1000)
						tvPosition
								.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					else
						tvPosition
								.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

					// The self row always uses the grey rank colour, whatever the rank.
					tvPosition.setTextColor(Color.parseColor("#666666"));
					tvPosition.setHeight(LayoutParams.WRAP_CONTENT);

				}

			}

			// Padding is 3dp left and 7dp right, converted to pixels; at density 2.0 that is 6px
			// and 14px.
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			rowView.setPadding((int) (3 * dm.density), 0, (int) (7 * dm.density), 0);

		} catch (Exception e) {
		}

		return rowView;
	}

}
