/*
 * Shows a dialog where the player picks a friend to challenge for answer cards; the dialog, the
 * adapter and the callback live in static fields shared by its methods. show() builds and sizes
 * the dialog. updateData() then picks rule text or friend list from a stored open count, lists
 * friends in a waiting state and asks GameManager for the friend list asynchronously. When that
 * list arrives, a new adapter is built and receives DialogServer, through which it can close the
 * dialog. The start button reads the adapter's selection and checks Challenger.HasHp(6); after an
 * animation it starts a PK game and closes the pack chooser.
 */
package com.ixronia.Challenger.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.PKGameMain;
import com.ixronia.Challenger.adapters.GetAnswerCardQQfriendListAdapter;
import com.ixronia.Challenger.adapters.NoPKQQfriendGridAdapter;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.FriendInfo;
import com.ixronia.Challenger.type.IDialogServer;
import com.ixronia.Challenger.type.IRequstFriendListListener;
import com.ixronia.Challenger.type.PKinfo;
import com.ixronia.Challenger.type.Playerinfo;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;

public class DlgGetAnswerCard
{

	/**
	 * close_dialog() only dismisses and leaves this set, so show() tests isShowing rather than
	 * null before building a new one.
	 */
	private static Dialog dialog;
	/**
	 * This field is replaced each time a friend list arrives and is never cleared. Until the new
	 * list arrives, the start button sees null on the first opening, or the adapter from an
	 * earlier opening.
	 */
	static GetAnswerCardQQfriendListAdapter adapter;
	private static NoPKQQfriendGridAdapter noPKQQfriendGridAdapter;

	/**
	 * Key in the NoteEnterNum preferences that counts how many times the dialog has opened,
	 * stopping at 3.
	 */
	private static final String ENTERNUM = "enternum";

	static private IDialogServer DialogServer = new IDialogServer() {

		@Override
		public void Close(Bundle bdata) {
			// Switches the window animation style before dismissing and, unlike close_dialog(),
			// clears the field afterwards.
			if (dialog != null)
				dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_right_out);
			if (dialog != null && dialog.isShowing()) {
				if (dialog.isShowing())
					dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		public void Wait() {
		}

		@Override
		public void RefreshComplete() {
			if (dialog != null)
				dialog.findViewById(R.id.waiting_progressbar).setVisibility(View.GONE);
		}

		@Override
		public void onItemSelected(int itemIndex) {

		}
	};

	public static void show(final Context context, final String _type) {

		if (dialog != null && dialog.isShowing())
			return;

		dialog = new Dialog(context, R.style.NobackDialog);
		android.view.Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.dimAmount = 0.5f;
		window.setAttributes(lp);

		View view = LayoutInflater.from(context).inflate(R.layout.dlg_get_answer_card, null);

		DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
		// The sizing matches the daily reward panel; a 720x1280 screen gives 666 by min(1280,
		// 1012) = 1012 pixels.
		ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels * 444 / 480, Math.min(dm.heightPixels,
				dm.widthPixels * 675 / 480));

		View bg = view.findViewById(R.id.main_list);
		ViewGroup.LayoutParams layoutParam = bg.getLayoutParams();
		layoutParam.width = dm.widthPixels * 444 / 480;
		layoutParam.height = Math.min(dm.heightPixels, dm.widthPixels * 675 / 480);
		// With a 1012-pixel height, hScale is about 1.499 and the title becomes (int)(54 * 1.499)
		// = 80 pixels.
		float hScale = ((float) layoutParam.height) / 675;
		bg.setLayoutParams(layoutParam);

		View title = view.findViewById(R.id.title_area);
		layoutParam = title.getLayoutParams();
		layoutParam.height = (int) (54 * hScale);
		title.setLayoutParams(layoutParam);

		dialog.setContentView(view, lay);
		dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_out);
		dialog.show();

		// 显示转圈等待框，好友列表加载完成后隐藏
		dialog.findViewById(R.id.waitting_progressbar).setVisibility(View.VISIBLE);
		
		// Needs the content view set above, since updateData finds every view through the dialog.
		updateData(context, _type);

		// 切换规则说明与好友列表的显示
		dialog.findViewById(R.id.get_answer_card_rule_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Selected means the friend list is showing: clicking a selected button shows the
				// rules and hides the list, and the flip at the end records the new state.
				dialog.findViewById(R.id.get_answer_rule_layout).setVisibility(v.isSelected() ? View.VISIBLE : View.GONE);
				dialog.findViewById(R.id.pk_to_get_answer_card).setVisibility(
						(!v.isSelected()) ? View.VISIBLE : View.GONE);// 右侧列表也得改变显示
																		// 此处 如果规则部分 显示 右侧就不显示
				v.setSelected(!v.isSelected());
			}
		});

		// 点击领取答题卡
		dialog.findViewById(R.id.get_answer_card_pk_qq_friend_btn).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				UsageLog.instance().sendMessage("GetAnswerCoin_PKQQ");
				// Forces the list view and marks the rule button selected, matching the state the
				// toggle above expects.
				dialog.findViewById(R.id.get_answer_rule_layout).setVisibility(View.GONE);// 规则部分 隐藏
				dialog.findViewById(R.id.pk_to_get_answer_card).setVisibility(View.VISIBLE);// 列表部分
																							// 显示
				((Button) dialog.findViewById(R.id.get_answer_card_rule_btn)).setSelected(true);// 规则设置对应的按钮
																									// 也置为true
			}
		});

		// 匹配开始
		dialog.findViewById(R.id.get_answer_card_fast_start_btn).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {

				if (adapter != null) {

					// Positions from getCount() - 1 upward count as no choice; with 5 friends only
					// positions 0 to 3 start a match, and with an empty list every position shows
					// the prompt.
					if (adapter.getSelectedPosition() >= adapter.getCount() - 1) {

						new AlertDialog.Builder(context)//
								.setTitle(context.getResources().getString(R.string.toast))//
								.setMessage("请先选择QQ好友！")//
								.setNegativeButton("返回", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
					}

					else {

						UsageLog.instance().sendMessage("GetAnswerCoin_PKStart",
								((Playerinfo) adapter.getItem(adapter.getSelectedPosition())).openid);

						// The same value 6 goes to the check, the animation, the game start and
						// the shop prompt when the check fails.
						if (Challenger.HasHp(6)) {
							DlgAnimation.show(context, 4, 6, new DialogInterface.OnDismissListener()
							{

								@Override
								public void onDismiss(DialogInterface dlg) {
									// The game starts only after the animation dialog is
									// dismissed, and it reads the selection again at that moment
									// from whatever adapter the field then holds.
									close_dialog();
									PKGameMain.start(context, 6, ((Playerinfo) adapter.getItem(adapter.getSelectedPosition())), 1, _type,
											0, "0", null);
									// 设置答题包信息
									AppUtils.instance().setQuestionPackChoice(_type);
									// 如果点击了 开始 pk 关闭答题包列表
									if (DlgChoosePack.DialogServer != null)
										DlgChoosePack.DialogServer.Close(null);
								}
							});
						} else {
							DlgShop.hpEmpty(context, 6);
						}

					}

				}

			}
		});

		dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				close_dialog();
			}
		});
	}

	private static void updateData(final Context context, final String type) {

		if (dialog != null) {
			// The first three openings show the rules and bump the count (absent to 1, 1 to 2, 2
			// to 3). From the fourth opening on, the list shows at once and the count stays 3.
			SharedPreferences sharedPreferences = context.getSharedPreferences("NoteEnterNum", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (sharedPreferences.contains(ENTERNUM)) {
				int num = sharedPreferences.getInt(ENTERNUM, 0);
				if (num >= 3) {
					dialog.findViewById(R.id.get_answer_rule_layout).setVisibility(View.INVISIBLE);
					dialog.findViewById(R.id.pk_to_get_answer_card).setVisibility(View.VISIBLE);
					dialog.findViewById(R.id.get_answer_card_rule_btn).setSelected(true);

				} else {
					dialog.findViewById(R.id.get_answer_rule_layout).setVisibility(View.VISIBLE);
					dialog.findViewById(R.id.pk_to_get_answer_card).setVisibility(View.INVISIBLE);
					dialog.findViewById(R.id.get_answer_card_rule_btn).setSelected(false);

					editor.putInt(ENTERNUM, num + 1);
					editor.commit();
				}
			} else {
				dialog.findViewById(R.id.get_answer_rule_layout).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.pk_to_get_answer_card).setVisibility(View.INVISIBLE);
				dialog.findViewById(R.id.get_answer_card_rule_btn).setSelected(false);

				editor.putInt(ENTERNUM, 1);
				editor.commit();
			}
			// 显示方式是 列表 显示
			final GridView can_pk_qq_friend_gridView = (GridView) dialog.findViewById(R.id.gv_get_answer_card);

			final GridView nopkGridView = (GridView) dialog.findViewById(R.id.wait_pk_get_answer_card);
			// 等待状态的好友
			// 这个数据是 waitstate数据 无需等待异步更新 可以直接获取
			ArrayList<PKinfo> pKinfos = Challenger.GetAnswercardWaitStateFromFriend();
			// adapter 中放入等待状态的好友
			noPKQQfriendGridAdapter = new NoPKQQfriendGridAdapter(context, pKinfos);
			nopkGridView.setAdapter(noPKQQfriendGridAdapter);
			// The count label shows twice the number of waiting friends, so 3 waiting friends
			// display 6. With none, the layout is INVISIBLE and so still keeps its space.
			if (pKinfos.size() > 0) {
				dialog.findViewById(R.id.you_have_no_get_layout).setVisibility(View.VISIBLE);
				TextView will_get_num = (TextView) dialog.findViewById(R.id.more_get_answercard_num);
				if (will_get_num != null) {
					will_get_num.setText(String.valueOf(pKinfos.size() * 2));
				}
				((TextView) dialog.findViewById(R.id.notify_them)).setText(R.string.notify_them);
			} else {
				dialog.findViewById(R.id.you_have_no_get_layout).setVisibility(View.INVISIBLE);
				((TextView) dialog.findViewById(R.id.notify_them)).setText(R.string.no_waitting_state_friend);
			}

			// The result may arrive after DialogServer.Close has nulled the field, and the null
			// check then drops it. A dialog closed through close_dialog() stays referenced and is
			// still updated.
			GameManager.instance().RequestFriendList(new IRequstFriendListListener()
			{

				@Override
				public void Docomplete(FriendInfo info) {

					if (dialog != null) {
						ArrayList<Playerinfo> playerinfos = new ArrayList<Playerinfo>();

						for (PKinfo iter : info.mInstalledFriendArrayList) {
							// Only installed friends that Challenger.canPk accepts are copied into
							// Playerinfo records for the list.
							if (Challenger.canPk(iter.openid)) {

								Playerinfo playerinfo = new Playerinfo();
								playerinfo.facename = iter.facename;
								playerinfo.username = iter.name;
								playerinfo.openid = iter.openid;
								playerinfo.friendType = iter.friendtype;
								playerinfo.loseme = iter.loseme;
								playerinfo.winme = iter.winme;
								playerinfo.level = iter.level;
								playerinfos.add(playerinfo);
							}
						}
						// The start button reads its selection from this static adapter.
						adapter = new GetAnswerCardQQfriendListAdapter(context, playerinfos, type);
						adapter.setDialogServer(DialogServer);
						can_pk_qq_friend_gridView.setAdapter(adapter);

						// 隐藏转圈等待框
						dialog.findViewById(R.id.waitting_progressbar).setVisibility(View.GONE);

					}

				}
			});

		}

	}

	/**
	 * Used by the close button and after the start animation; it leaves the field set, unlike
	 * DialogServer.Close.
	 */
	static void close_dialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
