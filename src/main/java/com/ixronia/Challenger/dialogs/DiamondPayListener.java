/*
 * Shows a notice with the diamond_pay_will_open text and a return button that only closes it; no
 * exchange is sent. It takes its context from DlgShop.dialog, so it relies on the shop still being
 * open.
 */
package com.ixronia.Challenger.dialogs;

import android.app.AlertDialog;
import android.view.View;

import com.ixronia.ChallengerTX.R;

class DiamondPayListener implements View.OnClickListener {

    final ShopDataListener outer;

    DiamondPayListener(ShopDataListener o) {
        outer = o;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(DlgShop.dialog.getContext())
                .setTitle(R.string.toast)
                .setMessage(R.string.diamond_pay_will_open)
                .setNeutralButton(R.string.btn_return, null).show();
    }
}
