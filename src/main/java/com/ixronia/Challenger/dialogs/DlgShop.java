/*
 * Builds and manages the single shop dialog held in a static field, and offers entry prompts that
 * open it when stamina, gift currency or answer cards run short. show() inflates and sizes the
 * layout and fills the owned counts. It wires every buy button to one ShopButtonListener and asks
 * the server for today's stamina purchase count, so ShopDataListener can fill in prices. The
 * listener classes call back into the package-level helpers here: setvisible and setenable toggle
 * the progress bar and buttons while a request is pending, and _parseRet turns an exchange result
 * into an alert before refreshing the counts. onClose dismisses the dialog and clears the static
 * reference.
 */
package com.ixronia.Challenger.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.data.DTW_UpdateConfig;
import com.ixronia.Challenger.data.UserData;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.ShopConfig;
import com.ixronia.Challenger.util.TipManager;
import com.ixronia.ChallengerTX.R;

public class DlgShop {

    /**
     * The one live shop dialog, or null when closed. Listeners read it for context and views;
     * setvisible, setenable and showDatas return early when it is null, and ShopDataListener then
     * skips its update.
     */
    static Dialog dialog = null;
    /**
     * True while a diamond or Q-point notice opened from the shop is on screen. ShopButtonListener
     * checks it so taps cannot stack notices, and the return and cancel listeners reset it.
     */
    static boolean isShowing = false;

    public static void hpEmpty(final Context context, int hpNumber) {
        // Any exception while building or showing the prompt is swallowed, so the caller carries
        // on without it.
        try {
            // The prompt is not cancelable, so only OK closes it. OK logs the event, opens the
            // shop and then dismisses itself.
            new AlertDialog.Builder(context)
                    .setTitle(
                            "需要" + hpNumber + "点体力才能开始游戏！你的体力值已不足，去商店购买一些吧！")
                    .setPositiveButton(R.string.btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg,
                                                    int which) {
                                    UsageLog.instance().sendMessage("LESS_store");
                                    DlgShop.show(context);
                                    dlg.dismiss();
                                }
                            }).setCancelable(false).show();
        } catch (Exception e) {
        }
    }

    /**
     * Same flow as hpEmpty, with a fixed resource title instead of one built from a number.
     */
    public static void budEmpty(final Context context) {
        try {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.bud_not_enough_to_shop)
                    .setPositiveButton(R.string.btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg,
                                                    int which) {
                                    UsageLog.instance().sendMessage("LESS_store");
                                    DlgShop.show(context);
                                    dlg.dismiss();
                                }
                            }).setCancelable(false).show();
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the other two prompts, OK here opens the answer-card dialog with the caller's type
     * instead of the shop.
     */
    public static void answerCardEmpty(final Context context, final String type) {
        try {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.answer_not_enough_to_shop)
                    .setPositiveButton(R.string.btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg,
                                                    int which) {
                                    UsageLog.instance().sendMessage("LESS_store");
                                    DlgGetAnswerCard.show(context, type);
                                    dlg.dismiss();
                                }
                            }).setCancelable(false).show();
        } catch (Exception e) {
        }
    }

    static void setvisible(int id, boolean bvisible) {
        // A no-op when the shop is closed or not showing, so callbacks arriving after onClose
        // change nothing.
        if (null == dialog || !dialog.isShowing())
            return;
        View v = dialog.findViewById(id);
        if (null != v) {
            if (bvisible)
                v.setVisibility(View.VISIBLE);
            else {
                // INVISIBLE keeps the view's layout space, so hiding the progress bar does not
                // shift the other views.
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    static void setenable(int id, boolean benable) {
        if (null == dialog || !dialog.isShowing())
            return;
        // Ids not present in the shop layout are ignored.
        View v = dialog.findViewById(id);
        if (null != v)
            v.setEnabled(benable);
    }

    /**
     * Shows the outcome of an exchange request. A productCount above 0 is prefixed to the title:
     * 101 with "礼币" gives "101礼币购买成功！". Zero or a negative count adds nothing.
     */
    static void _parseRet(Context c, int code, DTWData.DTWObject data,
                          String productName, int productCount, int price) {
        String count = "";
        if (productCount > 0) {
            count = String.valueOf(productCount);
        }

        // This branch needs both the success code and a non-empty payload; otherwise the code is
        // compared with 11 and 12.
        if ((code == DTWData.SUCCESS) && (!data.empty())) {
            // Purchases of this product left today as reported by the server. It is -1 when the
            // field is absent, which falls through to the short TipManager toast instead of an
            // alert.
            int remainExchangeCount = data.getIntValue("cnt", -1);

            if (remainExchangeCount > 0) {
                new AlertDialog.Builder(c)
                        .setTitle(count + productName + "购买成功！")
                        .setMessage(
                                "今天你还能购买" + String.valueOf(remainExchangeCount)
                                        + "次" + productName + "。")
                        .setNeutralButton(R.string.btn_ok, null).show();
            } else if (remainExchangeCount == 0) {
                new AlertDialog.Builder(c)
                        .setTitle(count + productName + "购买成功！")
                        .setMessage("今天你购买" + productName + "的次数已用完。")
                        .setNeutralButton(R.string.btn_ok, null).show();
            } else
                TipManager.instance().ShowRelease(
                        count + productName + "购买成功！");

            // Refreshes the owned counts and re-requests the stamina price tier, since a purchase
            // can change both.
            showDatas();
        } else if (code == 11) {
            // Code 11 maps to the your_coin_not_enough message and 12 to exceed_num_one_day_shop;
            // any other failure shows unknown_try_again.
            new AlertDialog.Builder(c)
                    .setTitle(count + productName + "购买失败！")
                    .setMessage(R.string.your_coin_not_enough)
                    .setNeutralButton(R.string.btn_ok, null).show();
        } else if (code == 12) {
            new AlertDialog.Builder(c)
                    .setTitle(count + productName + "购买失败！")
                    .setMessage(R.string.exceed_num_one_day_shop)
                    .setNeutralButton(R.string.btn_ok, null).show();
        } else
            new AlertDialog.Builder(c)
                    .setTitle(count + productName + "购买失败！")
                    .setMessage(R.string.unknown_try_again)
                    .setNeutralButton(R.string.btn_ok, null).show();
    }

    /**
     * Shortens round prices to Chinese units, checking from the largest unit down, and only exact
     * multiples are shortened. 300000000 gives "3亿", 120000000 gives "12千万", 150000 gives "15万",
     * and 15000 stays "15000".
     */
    static String formatNumber(int num) {
        String ret = String.valueOf(num);
        if ((num >= 100000000) && (num % 100000000 == 0)) {
            ret = String.valueOf(num / 100000000) + "亿";
        } else if ((num >= 10000000) && (num % 10000000 == 0)) {
            ret = String.valueOf(num / 10000000) + "千万";
        } else if ((num >= 10000) && (num % 10000 == 0)) {
            ret = String.valueOf(num / 10000) + "万";
        }
        return ret;
    }

    static void showGiftDatas(TextView view, int bud, int coin, int diamond) {
        // With no positive gift amounts the label is cleared, so a tier without gifts does not
        // keep older text.
        if (coin <= 0 && bud <= 0 && diamond <= 0) {
            view.setText("");
        } else {
            // Positive amounts are joined with "、" in the order coin, bud, diamond; coin 100 and
            // diamond 5 give "购买就送100金币、5钻石".
            String gift = "";
            if (coin > 0) {
                gift += coin + "金币";
            }
            if (bud > 0) {
                if (gift.length() > 0) {
                    gift += "、";
                }
                gift += bud + "礼币";
            }
            if (diamond > 0) {
                if (gift.length() > 0) {
                    gift += "、";
                }
                gift += diamond + "钻石";
            }

            view.setText("购买就送" + gift);
        }
    }

    /**
     * Fills the owned-resource labels from UserData, then requests today's stamina purchase count.
     * The reply goes to ShopDataListener, which prices every button.
     */
    private static void showDatas() {
        // Returns when the shop is closed, as happens when _parseRet runs after onClose.
        if (null == dialog) {
            return;
        }
        ((TextView) dialog.findViewById(R.id.tv_hp_now)).setText(UserData
                .instance().GetUserInfo().getStrValue("t")
                + "/"
                + UserData.instance().GetUserInfo().getStrValue("tl"));
        ((TextView) dialog.findViewById(R.id.tv_flower_bud_now))
                .setText(AppUtils.formatNumber(",####", UserData.instance()
                        .GetUserInfo().getIntValue("b")));
        ((TextView) dialog.findViewById(R.id.tv_eraser_now))
                .setText(AppUtils.formatNumber(",####", UserData.instance()
                        .GetUserInfo().getIntValue("p_eraser")));
        ((TextView) dialog.findViewById(R.id.tv_golden_finger_now))
                .setText(AppUtils.formatNumber(",####", UserData.instance()
                        .GetUserInfo().getIntValue("p_finger")));
        ((TextView) dialog.findViewById(R.id.tv_answer_card_now))
                .setText(AppUtils.formatNumber(",####", UserData.instance()
                        .GetUserInfo().getIntValue("qc_p")));

        DTW_UpdateConfig config = GameManager.instance().GetUpdateConfig();
        if (config != null) {
            ShopConfig shopConfig = config.mShopConfig;
            // The energy list must exist because ShopDataListener indexes it for the stamina tier.
            if (shopConfig != null && shopConfig.energyArrayList != null) {
                GameManager.instance().GetBuyTime(
                        new ShopDataListener(shopConfig));
            }
        }
    }

    public static void show(final Context context) {
        // Only one shop at a time: a second call while it is showing leaves the existing one in
        // place.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // With a null context nothing is created and dialog keeps its previous value.
        if (context != null) {
            dialog = new Dialog(context, R.style.NobackDialog);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            lp.dimAmount = 0.5f;
            window.setAttributes(lp);

            // layout transform
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.dlg_shop, null);
            DisplayMetrics dm = dialog.getContext().getResources()
                    .getDisplayMetrics();
            // Window content is 444/480 of the screen width and the full screen height.
            ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(
                    dm.widthPixels * 444 / 480, dm.heightPixels);

            View bg = view.findViewById(R.id.main_list);
            ViewGroup.LayoutParams layoutParam = bg.getLayoutParams();
            // The list panel is scaled against a 480x800 design. On 1080x1920 it becomes 999x1620,
            // so hScale is 1620/675 = 2.4.
            layoutParam.width = dm.widthPixels * 444 / 480;
            layoutParam.height = dm.heightPixels * 675 / 800;
            float hScale = layoutParam.height / 675f;
            bg.setLayoutParams(layoutParam);

            View title = view.findViewById(R.id.title_area);
            layoutParam = title.getLayoutParams();
            // Title bar height comes from its 54-unit design height: 2.4 * 54 = 129.6, truncated
            // to 129.
            layoutParam.height = (int) (hScale * 54);
            title.setLayoutParams(layoutParam);

            dialog.setContentView(view, lay);
            dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_out);
            // The dialog must be showing before the next calls, because setvisible does nothing on
            // a dialog that is not showing.
            dialog.show();

            showDatas();
            // Clears any leftover notice guard from a previous shop session.
            isShowing = false;
            setvisible(R.id.waiting_progressbar, false);

            // One listener instance serves all buy buttons; it tells them apart by view id and by
            // the tags ShopDataListener sets.
            View.OnClickListener btnClickListener = new ShopButtonListener(
                    context);

            dialog.findViewById(R.id.btn_exchange_flower_bud_with_coin1)
                    .setOnClickListener(
                            btnClickListener);
            dialog.findViewById(R.id.btn_exchange_flower_bud_with_coin2)
                    .setOnClickListener(
                            btnClickListener);
            dialog.findViewById(R.id.btn_exchange_flower_bud_with_coin3)
                    .setOnClickListener(
                            btnClickListener);
            dialog.findViewById(R.id.btn_exchange_flower_bud_with_coin4)
                    .setOnClickListener(
                            btnClickListener);

            dialog.findViewById(R.id.btn_exchange_flower_bud_with_money1)
                    .setOnClickListener(btnClickListener);
            dialog.findViewById(R.id.btn_exchange_flower_bud_with_money2)
                    .setOnClickListener(btnClickListener);
            dialog.findViewById(R.id.btn_exchange_flower_bud_with_money3)
                    .setOnClickListener(btnClickListener);
            dialog.findViewById(R.id.btn_exchange_flower_bud_with_money4)
                    .setOnClickListener(btnClickListener);

            dialog.findViewById(R.id.btn_exchange_eraser_with_money1)
                    .setOnClickListener(btnClickListener);
            dialog.findViewById(R.id.btn_exchange_eraser_with_money10)
                    .setOnClickListener(btnClickListener);

            dialog.findViewById(R.id.btn_exchange_finger_with_money1)
                    .setOnClickListener(btnClickListener);
            dialog.findViewById(R.id.btn_exchange_finger_with_money10)
                    .setOnClickListener(btnClickListener);

            dialog.findViewById(R.id.btn_get_answer_card).setOnClickListener(
                    btnClickListener);

            // The close button logs the event before closing through onClose.
            dialog.findViewById(R.id.btn_close).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            UsageLog.instance().sendMessage("STORE_close");
                            DlgShop.onClose();
                        }
                    });

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dlg, int keyCode,
                                     KeyEvent event) {
                    // Only the back key-down is consumed and routed to onClose, so the dialog
                    // reference is cleared and the self-info refresh runs; other keys fall
                    // through.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        DlgShop.onClose();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Dismisses the shop if visible and drops the reference, so the next show builds a fresh
     * dialog. The self-info refresh runs even when no shop was open.
     */
    public static void onClose() {
        if (null != dialog) {
            if (dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
        DlgSelfInfo.updateSelfInfo();
    }
}
