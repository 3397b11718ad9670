/*
 * Handles the stamina exchange reply. It unlocks the stamina coin button and hides the progress
 * bar. Only while the shop dialog still exists does it report the result under "体力", with no count
 * prefix since -1 is passed.
 */
package com.ixronia.Challenger.dialogs;

import com.ixronia.Challenger.data.DTWData;
import com.ixronia.ChallengerTX.R;

class RequestExchangeListener extends DTWData.IDTWDataListener {
    final BuyConfirmListener outer;

    RequestExchangeListener(BuyConfirmListener o) {
        outer = o;
    }

    @Override
    public void docomplete(int code, DTWData.DTWObject data) {
        DlgShop.setenable(R.id.btn_exchange_hp_with_coin1, true);
        DlgShop.setvisible(R.id.waiting_progressbar, false);
        if (DlgShop.dialog != null) {
            DlgShop._parseRet(DlgShop.dialog.getContext(), code, data, "体力", -1, 3000);
        }
    }
}
