/*
 * Grid adapter for picking a QQ friend. It reuses the friend cells of WeeklyPKFriendsListAdapter
 * and appends one extra "more friends" cell at the end. Tapping a friend's head frame records that
 * position and redraws the grid, and callers read the choice through getSelectedPosition. Tapping
 * the extra cell runs the invite flow when Challenger.HasHp(6) holds, and shows DlgShop.hpEmpty
 * otherwise. A successful invite starts a PKGameMain game with the invited openids and the pack
 * type, saves the pack choice, and closes both the pack chooser and the dialog given through
 * setDialogServer.
 */
package com.ixronia.Challenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.PKGameMain;
import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.dialogs.DlgChoosePack;
import com.ixronia.Challenger.dialogs.DlgShop;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.IDialogServer;
import com.ixronia.Challenger.type.IInviteFriendListener;
import com.ixronia.Challenger.type.Playerinfo;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;

public class GetAnswerCardQQfriendListAdapter extends
        WeeklyPKFriendsListAdapter {

    /**
     * Starts at 0, so the first friend is preselected. The value indexes the parent's friend list.
     */
    private int selectedPosition = 0;
    private IDialogServer mServer;

    private String _type;
    private Context mContext;

    public GetAnswerCardQQfriendListAdapter(Context context,
            ArrayList<Playerinfo> friendList, String type) {
        super(context, friendList);
        mContext = context;
        _type = type;
    }

    public void setDialogServer(IDialogServer serv) {
        mServer = serv;
    }

    @Override
    public int getCount() {
        // Adds one slot for the extra cell. With 4 friends the count is 5, and position 4 is the
        // "more friends" cell.
        return super.getCount() + 1;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = null;
        // Positions below the last one are friend rows drawn by the parent. The selection
        // highlight and the head frame are then set on top of that row.
        if (position < getCount() - 1) {
            rowView = super.getView(position, convertView, parent);
            if (position == selectedPosition) {
                rowView.findViewById(R.id.qq_friend_selected_bg).setVisibility(
                        View.VISIBLE);
            } else {
                rowView.findViewById(R.id.qq_friend_selected_bg).setVisibility(
                        View.INVISIBLE);
            }
            rowView.findViewById(R.id.pk_player_head_frame).setVisibility(
                    View.VISIBLE);
            rowView.findViewById(R.id.pk_player_head_frame).setOnClickListener(
                    new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            UsageLog.instance().sendMessage("ChooseFriend");
                            // Only the position is stored. notifyDataSetChanged redraws every row,
                            // and each row then applies or hides the highlight through the check
                            // above.
                            selectedPosition = position;
                            notifyDataSetChanged();
                        }
                    });
        } else {
            try {
                // convertView may be a recycled friend row, so its highlight and frame are hidden
                // explicitly below to keep stale friend state off this cell.
                if (convertView == null) {
                    rowView = LayoutInflater.from(mContext).inflate(
                            R.layout.pk_friends_grid_item, null);
                } else {
                    rowView = convertView;
                }

                ((TextView) rowView.findViewById(R.id.pk_player_name))
                        .setText("更多QQ好友");
                ((ImageView) rowView.findViewById(R.id.pk_player_head))
                        .setImageResource(R.drawable.add_qq_friend);

                rowView.findViewById(R.id.qq_friend_selected_bg).setVisibility(
                        View.INVISIBLE);
                rowView.findViewById(R.id.pk_player_head_frame).setVisibility(
                        View.INVISIBLE);
                // The listener goes on the head image because the frame that friend rows use is
                // hidden here.
                rowView.findViewById(R.id.pk_player_head).setOnClickListener(
                        new android.view.View.OnClickListener() {
                            public void onClick(View v) {
                                UsageLog.instance().sendMessage("GetMoreFriend");
                                if (Challenger.HasHp(6)) {
                                    AuthManager.instance().InViteFriend(
                                            Challenger.getChallenger(),
                                            new IInviteFriendListener() {

                                                public void doComplete(
                                                        ArrayList<String> openids) {
                                                    // A null or empty openid list leaves every dialog
                                                    // open and starts nothing.
                                                    if (openids != null
                                                            && openids.size() > 0) {
                                                        PKGameMain
                                                                .start(mContext,
                                                                        6,
                                                                        null,
                                                                        1,
                                                                        _type,
                                                                        1,
                                                                        "0",
                                                                        openids);
                                                        AppUtils.instance()
                                                                .setQuestionPackChoice(
                                                                        _type);

                                                        if (DlgChoosePack.DialogServer != null)
                                                            DlgChoosePack.DialogServer
                                                                    .Close(null);

                                                        // mServer has no null check, so setDialogServer must
                                                        // be called before an invite can complete.
                                                        mServer.Close(null);
                                                    }
                                                }

                                            });
                                } else {
                                    DlgShop.hpEmpty(mContext, 6);
                                }
                            }
                        });
            } catch (Exception e) {
            }
        }

        return rowView;
    }

}
