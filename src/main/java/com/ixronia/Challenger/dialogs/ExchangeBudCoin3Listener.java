/*
 * Receives the reply to the third bud-for-coin exchange. It re-enables that button and hides the
 * progress bar, both no-ops once the shop is closed, then reports the result titled with the count
 * 10111.
 */
package com.ixronia.Challenger.dialogs;

import android.content.Context;

import com.ixronia.Challenger.data.DTWData;
import com.ixronia.ChallengerTX.R;

class ExchangeBudCoin3Listener extends DTWData.IDTWDataListener {
    private final Context context;
    final ShopButtonListener outer;

    ExchangeBudCoin3Listener(ShopButtonListener o, Context c) {
        outer = o;
        context = c;
    }

    @Override
    public void docomplete(int code, DTWData.DTWObject data) {
        DlgShop.setenable(R.id.btn_exchange_flower_bud_with_coin3,
                true);
        DlgShop.setvisible(R.id.waiting_progressbar, false);
        DlgShop._parseRet(context, code, data, "礼币", 10111, 100000);
    }
}
