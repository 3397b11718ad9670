/*
 * Single click handler for the shop's buy buttons. It reads the product id that ShopDataListener
 * stored on the button under the button's own id, and rejects the tap when that id is missing,
 * unparsable or not positive. Coin buttons lock themselves, show the progress bar and send an
 * exchange request; the reply lands in the matching ExchangeBudCoin listener. The answer-card
 * button closes the shop and opens the answer-card dialog. Every other button shows a diamond or
 * Q-point notice chosen by its plain tag.
 */
package com.ixronia.Challenger.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.ixronia.Challenger.data.UserData;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.ChallengerTX.R;

class ShopButtonListener implements View.OnClickListener {
    /**
     * Context given by DlgShop.show. It is used for the notices and passed to the reply listeners
     * for the result alert.
     */
    private final Context context;

    ShopButtonListener(Context c) {
        context = c;
    }

    @Override
    public void onClick(View v) {
        int pid = 0;
        // Starts as an error, so any exception while reading the tag, including a missing tag,
        // leaves the tap rejected.
        boolean error = true;
        try {
            // the product pid is stored under the button's own id
            pid = Integer.valueOf(v.getTag(v.getId()).toString());
            if (pid > 0) {
                error = false;
            } else
                error = true;
        } catch (Exception e) {
        }

        // The answer-card button needs no product id, so it skips this check.
        if (error && v.getId() != R.id.btn_get_answer_card) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.toast)
                    .setMessage(R.string.piderror)
                    .setNeutralButton(R.string.btn_return, null).show();
            return;
        }
        if (v.getId() == R.id.btn_exchange_flower_bud_with_coin1) {
            // Disabled before the request so repeated taps cannot queue duplicate exchanges;
            // ExchangeBudCoin1Listener re-enables it.
            DlgShop.setenable(R.id.btn_exchange_flower_bud_with_coin1,
                    false);
            DlgShop.setvisible(R.id.waiting_progressbar, true);
            GameManager.instance().RequestExchange(
                    pid, new ExchangeBudCoin1Listener(this, context));
            // The log carries the user's "c" value as read from UserData at tap time.
            UsageLog
                    .instance()
                    .sendMessage("101Bud_Coin",
                            UserData.instance().GetUserInfo()
                                    .getStrValue("c"));
        } else if (v.getId() == R.id.btn_exchange_flower_bud_with_coin2) {
            // Same lock, request and log as the first coin button; ExchangeBudCoin2Listener undoes
            // the lock.
            DlgShop.setenable(R.id.btn_exchange_flower_bud_with_coin2,
                    false);
            DlgShop.setvisible(R.id.waiting_progressbar, true);
            GameManager.instance().RequestExchange(
                    pid, new ExchangeBudCoin2Listener(this, context));
            UsageLog
                    .instance()
                    .sendMessage("1011Bud_Coin",
                            UserData.instance().GetUserInfo()
                                    .getStrValue("c"));
        } else if (v.getId() == R.id.btn_exchange_flower_bud_with_coin3) {
            // Same lock, request and log as the first coin button; ExchangeBudCoin3Listener undoes
            // the lock.
            DlgShop.setenable(R.id.btn_exchange_flower_bud_with_coin3,
                    false);
            DlgShop.setvisible(R.id.waiting_progressbar, true);
            GameManager.instance().RequestExchange(
                    pid, new ExchangeBudCoin3Listener(this, context));
            UsageLog
                    .instance()
                    .sendMessage("10111Bud_Coin",
                            UserData.instance().GetUserInfo()
                                    .getStrValue("c"));
        } else if (v.getId() == R.id.btn_exchange_flower_bud_with_coin4) {
            // Same lock, request and log as the first coin button; ExchangeBudCoin4Listener undoes
            // the lock.
            DlgShop.setenable(R.id.btn_exchange_flower_bud_with_coin4,
                    false);
            DlgShop.setvisible(R.id.waiting_progressbar, true);
            GameManager.instance().RequestExchange(
                    pid, new ExchangeBudCoin4Listener(this, context));
            UsageLog
                    .instance()
                    .sendMessage("101111Bud_Coin",
                            UserData.instance().GetUserInfo()
                                    .getStrValue("c"));
        } else if (v.getId() == R.id.btn_get_answer_card) {
            UsageLog.instance().sendMessage("GetAnswerCoin");
            // The shop is closed first, so the answer-card dialog is not stacked over it.
            DlgShop.onClose();
            DlgGetAnswerCard.show(context, "14");
        } else {
            // A notice is already open, so the tap is ignored until the return or cancel listener
            // clears the flag.
            if (DlgShop.isShowing) {
                return;
            }
            // Money buttons end here, including the eraser and finger ones. "0" and "1" are the
            // plain tags ShopDataListener sets when a diamond or Q-point price exists; any other
            // tag shows nothing.
            if ("0".equals(v.getTag())) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.toast)
                        .setMessage(R.string.diamond_pay_will_open)
                        .setNeutralButton(R.string.btn_return,
                                new DiamondReturnListener(ShopButtonListener.this))
                        .setOnCancelListener(
                                new DiamondCancelListener(ShopButtonListener.this))
                        .show();
                // Set after show(). The neutral button and the cancel path each have their own
                // listener, because dismissing through a button does not fire the cancel listener.
                DlgShop.isShowing = true;
            } else if ("1".equals(v.getTag())) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.toast)
                        .setMessage(R.string.qpoint_pay_will_open)
                        .setNeutralButton(R.string.btn_return,
                                new QPointReturnListener(ShopButtonListener.this))
                        .setOnCancelListener(
                                new QPointCancelListener(ShopButtonListener.this))
                        .show();
                // Same guard as the diamond branch, reset by QPointReturnListener or
                // QPointCancelListener.
                DlgShop.isShowing = true;
            }
        }
    }
}
