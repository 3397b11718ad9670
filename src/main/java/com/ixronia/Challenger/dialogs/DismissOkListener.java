/*
 * Closes the "stamina is full" dialog from CoinButtonListener when its OK button is pressed; the
 * shop itself stays open.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.view.View;

class DismissOkListener implements View.OnClickListener {
    final CoinButtonListener outer;
    private final Dialog dlg;

    DismissOkListener(CoinButtonListener outerObj, Dialog dialog) {
        outer = outerObj;
        dlg = dialog;
    }

    @Override
    public void onClick(View v) {
        dlg.dismiss();
    }
}
