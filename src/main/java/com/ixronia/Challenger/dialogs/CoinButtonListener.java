/*
 * Reacts to a tap on the stamina coin-price button in the shop. When the user's stamina value "t"
 * is already at least 100, it shows a small custom dialog saying stamina is full and no purchase
 * is needed. Otherwise it shows an alert that quotes the button's price text and the purchases
 * left today. That alert's Buy button hands off to BuyConfirmListener with the stored product id,
 * and its "等会儿" button goes to WaitLaterListener.
 */
package com.ixronia.Challenger.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixronia.Challenger.data.UserData;
import com.ixronia.ChallengerTX.R;

class CoinButtonListener implements View.OnClickListener {
    final ShopDataListener outer;
    /**
     * Purchases left today as computed by ShopDataListener: four minus the count already bought,
     * floored at 0. It only appears in the prompt text.
     */
    private final int surplusNum;
    /**
     * Product id of the stamina tier currently priced on the button, passed on to the exchange
     * request.
     */
    private final int energy_pid;

    CoinButtonListener(ShopDataListener outerObj, int i, int i1) {
        outer = outerObj;
        surplusNum = i;
        energy_pid = i1;
    }

    @Override
    public void onClick(View v) {
        // A missing "t" value defaults to "0", so the purchase prompt branch is taken.
        if (Integer.valueOf(UserData.instance().GetUserInfo()
                .getStrValue("t", "0")) >= 100) {
            final Dialog dlg = new Dialog(DlgShop.dialog
                    .getContext(), R.style.NobackDialog);

            Window window = dlg.getWindow();
            WindowManager.LayoutParams lp = window
                    .getAttributes();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            lp.dimAmount = 0.5f;
            window.setAttributes(lp);

            // layout transform
            LayoutInflater inflater = LayoutInflater
                    .from(DlgShop.dialog.getContext());
            View view = inflater.inflate(
                    R.layout.dlg_pk_leaderboard,
                    null);
            DisplayMetrics dm = dlg.getContext()
                    .getResources().getDisplayMetrics();
            // Width is 456/480 of the screen, and height is 220/480 of the width, capped at the
            // screen height; a 1080x1920 screen gives 1026x495 pixels.
            ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(
                    dm.widthPixels * 456 / 480, Math.min(
                    dm.heightPixels, dm.widthPixels * 220 / 480));

            ((TextView) view.findViewById(R.id.dlg_content)).setText("体力已满，不需要购买体力");

            // Both buttons only dismiss this dialog; nothing is sent.
            view.findViewById(R.id.btn_ok).setOnClickListener(
                    new DismissOkListener(this, dlg));

            view.findViewById(R.id.btn_close).setOnClickListener(
                    new DismissCloseListener(this, dlg));

            dlg.setContentView(view, lay);

            dlg.show();

        } else {
            // The price in the message is the button's own label, so it matches what
            // ShopDataListener displayed, for example "3万".
            new AlertDialog.Builder(
                    DlgShop.dialog.getContext())
                    .setTitle(R.string.toast)
                    .setMessage(
                            "您当前体力不足，稍等会儿体力就会恢复，若等不及就花费"
                                    + ((Button) v).getText()
                                    .toString()
                                    + "金币快速回满吧。您今天还可以购买"
                                    + surplusNum
                                    + "次")
                    .setPositiveButton(
                            R.string.buy,
                            new BuyConfirmListener(this, energy_pid))
                    .setNeutralButton("等会儿", new WaitLaterListener(this))
                    .show();
        }
    }
}
