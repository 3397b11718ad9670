/*
 * Handles the Buy button of the stamina purchase prompt. It locks the stamina coin button, shows
 * the shop's progress bar, sends the exchange request for the stored product id and logs the tap.
 * RequestExchangeListener later unlocks the button and reports the result.
 */
package com.ixronia.Challenger.dialogs;

import android.content.DialogInterface;

import com.ixronia.Challenger.data.UserData;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.ChallengerTX.R;

class BuyConfirmListener implements DialogInterface.OnClickListener {
    final CoinButtonListener outer;
    private final int energy_pid;

    BuyConfirmListener(CoinButtonListener o, int i) {
        outer = o;
        energy_pid = i;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        // The button is locked before the request goes out, so a second tap cannot send a
        // duplicate exchange while the first is pending.
        DlgShop.setvisible(R.id.waiting_progressbar, true);
        DlgShop.setenable(R.id.btn_exchange_hp_with_coin1, false);
        GameManager.instance().RequestExchange(
                energy_pid, new RequestExchangeListener(BuyConfirmListener.this));
        UsageLog.instance().sendMessage("Power_Coin",
                UserData.instance().GetUserInfo().getStrValue("c"));
    }
}
