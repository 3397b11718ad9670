/*
 * Clears DlgShop.isShowing when the Q-point-pay notice is cancelled, for example by the back key,
 * so another notice can open.
 */
package com.ixronia.Challenger.dialogs;

import android.content.DialogInterface;

class QPointCancelListener implements DialogInterface.OnCancelListener {

    final ShopButtonListener outer;

    QPointCancelListener(ShopButtonListener o) {
        outer = o;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        DlgShop.isShowing = false;
    }
}
