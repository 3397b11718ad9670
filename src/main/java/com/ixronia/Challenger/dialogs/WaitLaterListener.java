/*
 * Closes the stamina purchase prompt when its "等会儿" button is pressed, without sending any
 * request.
 */
package com.ixronia.Challenger.dialogs;

import android.content.DialogInterface;

class WaitLaterListener implements DialogInterface.OnClickListener {
    final CoinButtonListener outer;

    WaitLaterListener(CoinButtonListener o) {
        outer = o;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
