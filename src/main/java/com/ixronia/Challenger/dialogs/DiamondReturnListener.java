/*
 * Clears DlgShop.isShowing when the diamond-pay notice's return button is pressed, so
 * ShopButtonListener accepts the next tap.
 */
package com.ixronia.Challenger.dialogs;

import android.content.DialogInterface;

class DiamondReturnListener implements DialogInterface.OnClickListener {
    final ShopButtonListener outer;

    DiamondReturnListener(ShopButtonListener o) {
        outer = o;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DlgShop.isShowing = false;
    }
}
