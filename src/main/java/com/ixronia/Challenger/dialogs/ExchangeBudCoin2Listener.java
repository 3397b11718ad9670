/*
 * Receives the reply to the second bud-for-coin exchange. It re-enables that button and hides the
 * progress bar, both no-ops once the shop is closed, then reports the result with the title count
 * 1011.
 */
package com.ixronia.Challenger.dialogs;

import android.content.Context;

import com.ixronia.Challenger.data.DTWData;
import com.ixronia.ChallengerTX.R;

class ExchangeBudCoin2Listener extends DTWData.IDTWDataListener {
    private final Context context;
    final ShopButtonListener outer;

    ExchangeBudCoin2Listener(ShopButtonListener o, Context c) {
        outer = o;
        context = c;
    }

    @Override
    public void docomplete(int code, DTWData.DTWObject data) {
        DlgShop.setenable(R.id.btn_exchange_flower_bud_with_coin2, true);
        DlgShop.setvisible(R.id.waiting_progressbar, false);
        DlgShop._parseRet(context, code, data, "礼币", 1011, 10000);
    }
}
