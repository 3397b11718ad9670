/*
 * Prices the shop's buttons from the shop configuration once the server reports how many stamina
 * purchases were made today. The stamina row picks the energy tier at that index and sets the coin
 * button's price with its CoinButtonListener, and the money button's price with its pay listener.
 * The bud, eraser and finger rows are filled from fixed positions in their product lists. Each buy
 * button gets its product id as a tag keyed by its own view id, and each money button may also get
 * a plain "0" or "1" tag; ShopButtonListener reads both later. Gift labels are written through
 * DlgShop.showGiftDatas.
 */
package com.ixronia.Challenger.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.type.CommonPay;
import com.ixronia.Challenger.type.ShopConfig;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;

class ShopDataListener extends DTWData.IDTWDataListener {
    /**
     * Configuration captured when showDatas made the request; its energy list was non-null at that
     * time.
     */
    private final ShopConfig shopConfig;

    ShopDataListener(ShopConfig sc) {
        shopConfig = sc;
    }

    /**
     * Runs when the purchase-count request returns; the shop may have been closed in the meantime.
     */
    @Override
    public void docomplete(int code, DTWData.DTWObject data) {
        int surplusNum;
        // Stays 0 when the request fails, so the first energy tier is shown.
        int buynum = 0;

        // The shop was closed before the reply arrived, so there are no views to fill.
        if (DlgShop.dialog == null)
            return;

        // The server's "bet" value becomes the index into the energy tiers.
        if (code == DTWData.SUCCESS)
            buynum = data.getIntValue("bet");
        // Counts past the end reuse the last tier: with 3 tiers and a count of 5, buynum becomes
        // 2. An empty list makes buynum -1; the lookup below then throws and is caught, leaving
        // the stamina row untouched.
        if (buynum >= shopConfig.energyArrayList.size()) {
            buynum = shopConfig.energyArrayList.size() - 1;
        }
        // Only the stamina row is guarded. Exceptions here are printed and the bud, eraser and
        // finger rows are still filled.
        try {
            // Purchases left today are counted against four: a count of 1 leaves 3, and counts of
            // 4 or more leave 0.
            if (4 - buynum > 0) {
                surplusNum = 4 - buynum;
            } else {
                surplusNum = 0;
            }
            // The tier for this count; its fields give the prices, the gift amounts and the
            // product id sent on purchase.
            CommonPay energyCommonPay = shopConfig.energyArrayList
                    .get(buynum);

            int coin = energyCommonPay.Coin;
            int diamond = energyCommonPay.Diamond;
            int qpoint = energyCommonPay.QPoint;
            int gift_bud = energyCommonPay.gift_bud;
            int gift_coin = energyCommonPay.gift_coin;
            int gift_diamond = energyCommonPay.gift_diamond;
            int energy_pid = energyCommonPay.pid;

            // The casts expect these ids to be Buttons in the dlg_shop layout; the gift text sits
            // beside the money button.
            Button coinButton = (Button) DlgShop.dialog
                    .findViewById(R.id.btn_exchange_hp_with_coin1);
            Button moneyButton = (Button) DlgShop.dialog
                    .findViewById(R.id.btn_exchange_hp_with_money1);

            TextView giftText = (TextView) DlgShop.dialog
                    .findViewById(R.id.tv_exchange_hp_with_money1);

            // The gift label is written before any price, so it is updated even when the tier has
            // neither price.
            DlgShop.showGiftDatas(
                    giftText, gift_bud, gift_coin,
                    gift_diamond);
            // A tier without a coin price hides the coin button; INVISIBLE keeps the row's layout.
            if (coin > 0) {
                coinButton.setVisibility(View.VISIBLE);
                // For example, 30000 coins show as "3万"; CoinButtonListener later quotes this
                // label in its prompt.
                coinButton.setText(DlgShop
                        .formatNumber(coin));
                // A new listener is set on every reply, so the prompt always carries the latest
                // remaining count and product id.
                coinButton.setOnClickListener(
                        new CoinButtonListener(this, surplusNum, energy_pid));
            } else {
                coinButton.setVisibility(View.INVISIBLE);
            }
            // Diamond pricing wins when both prices are set. The diamond amount is shown
            // unformatted here, so 10000 shows as "10000".
            if (diamond > 0) {
                moneyButton.setBackgroundResource(
                        R.drawable.shop_exchange_with_diamond_btn);
                moneyButton.setText(String
                        .valueOf(diamond));
                moneyButton
                        .setOnClickListener(new DiamondPayListener(this));
            } else if (qpoint > 0) {
                // Used only when there is no diamond price. With neither price, the button keeps
                // its previous background, text and listener.
                moneyButton.setBackgroundResource(
                        R.drawable.shop_exchange_with_money_btn);
                moneyButton.setText(String
                        .valueOf(qpoint));
                // Both pay listeners only show a notice; neither sends an exchange.
                moneyButton
                        .setOnClickListener(new QPointPayListener(this));
            }
        } catch (Exception e) {
            // Failures are only printed, and the method continues with the product rows.
            e.printStackTrace();
        }

        // each buy button carries its product pid under its own view id;
        // money buttons are also tagged "0" for diamond pay or "1" for Q-point pay
        ArrayList<CommonPay> budArrayList = shopConfig.productList
                .get("bud");
        // A missing "bud" entry skips this whole group. When present, the list needs at least four
        // entries: indexes 0 to 3 are read outside any try, so a shorter list throws out of this
        // method.
        if (budArrayList != null) {
            // First bud tier. count is the quantity label, Coin, Diamond and QPoint are the
            // prices, the gift_ fields give the bonus text, and pid is the product id.
            int count1 = budArrayList.get(0).count;
            int coin1 = budArrayList.get(0).Coin;
            int Diamond1 = budArrayList.get(0).Diamond;
            int QPoint1 = budArrayList.get(0).QPoint;
            int gift_bud1 = budArrayList.get(0).gift_bud;
            int gift_coin1 = budArrayList.get(0).gift_coin;
            int gift_diamond1 = budArrayList.get(0).gift_diamond;
            int pid1 = budArrayList.get(0).pid;
            // The keyed tag holds the pid under the button's own resource id, which
            // ShopButtonListener reads back with v.getTag(v.getId()); keyed tags need a resource
            // id as the key.
            DlgShop.dialog.findViewById(
                    R.id.btn_exchange_flower_bud_with_coin1)
                    .setTag(
                            R.id.btn_exchange_flower_bud_with_coin1,
                            pid1);
            // Bonus text for this tier, for example "购买就送20金币"; it is cleared when the tier has no
            // gifts.
            DlgShop.showGiftDatas(
                    (TextView) DlgShop.dialog
                            .findViewById(R.id.tv_exchange_flower_bud_with_money1),
                    gift_bud1, gift_coin1, gift_diamond1);
            // A zero count leaves the layout's default quantity text.
            if (count1 > 0) {
                ((TextView) DlgShop.dialog
                        .findViewById(R.id.tv_flower_bud_num1))
                        .setText(String.valueOf(count1));
            }
            // The coin button is shown with its formatted price, for example 10000 as "1万", or
            // hidden when the tier has no coin price. Its click listener was already set in
            // DlgShop.show.
            if (coin1 > 0) {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_coin1))
                        .setVisibility(View.VISIBLE);
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_coin1))
                        .setText(DlgShop
                                .formatNumber(coin1));
            } else {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_coin1))
                        .setVisibility(View.INVISIBLE);
            }
            ((Button) DlgShop.dialog
                    .findViewById(R.id.btn_exchange_flower_bud_with_money1))
                    .setTag(
                            R.id.btn_exchange_flower_bud_with_money1,
                            pid1);
            // The money button shares the tier's product id. Its plain tag "0" marks diamond
            // pricing for ShopButtonListener and takes priority over a Q-point price. The keyed
            // tag and the plain tag are separate slots, so setting one does not clear the other.
            if (Diamond1 > 0) {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money1))
                        .setBackgroundResource(R.drawable.shop_exchange_with_diamond_btn);
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money1))
                        .setText(DlgShop
                                .formatNumber(Diamond1));
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money1))
                        .setTag("0");
            } else if (QPoint1 > 0) {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money1))
                        .setBackgroundResource(R.drawable.shop_exchange_with_money_btn);
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money1))
                        .setText(DlgShop
                                .formatNumber(QPoint1));
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money1))
                        .setTag("1");
            }

            // Second bud tier, filled the same way into the coin2, money2 and num2 views.
            int coin2 = budArrayList.get(1).Coin;
            int Diamond2 = budArrayList.get(1).Diamond;
            int QPoint2 = budArrayList.get(1).QPoint;
            int gift_bud2 = budArrayList.get(1).gift_bud;
            int gift_coin2 = budArrayList.get(1).gift_coin;
            int gift_diamond2 = budArrayList.get(1).gift_diamond;
            int count2 = budArrayList.get(1).count;
            int pid2 = budArrayList.get(1).pid;
            // pid2 goes on both the coin2 and money2 buttons, so either payment path carries the
            // same product id.
            DlgShop.dialog.findViewById(
                    R.id.btn_exchange_flower_bud_with_coin2)
                    .setTag(
                            R.id.btn_exchange_flower_bud_with_coin2,
                            pid2);
            // The quantity label is written only for a positive count.
            if (count2 > 0) {
                ((TextView) DlgShop.dialog
                        .findViewById(R.id.tv_flower_bud_num2))
                        .setText(String.valueOf(count2));
            }
            // Gift example: gift_bud2 of 50 with no other gifts gives "购买就送50礼币".
            DlgShop.showGiftDatas(
                    (TextView) DlgShop.dialog
                            .findViewById(R.id.tv_exchange_flower_bud_with_money2),
                    gift_bud2, gift_coin2, gift_diamond2);
            // A price of 100000 shows as "10万"; a price of 0 hides the button.
            if (coin2 > 0) {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_coin2))
                        .setVisibility(View.VISIBLE);
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_coin2))
                        .setText(DlgShop
                                .formatNumber(coin2));
            } else {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_coin2))
                        .setVisibility(View.INVISIBLE);
            }
            ((Button) DlgShop.dialog
                    .findViewById(R.id.btn_exchange_flower_bud_with_money2))
                    .setTag(
                            R.id.btn_exchange_flower_bud_with_money2,
                            pid2);
            // With neither Diamond2 nor QPoint2 positive, the plain tag keeps whatever value it
            // had, and ShopButtonListener decides by that value.
            if (Diamond2 > 0) {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money2))
                        .setBackgroundResource(R.drawable.shop_exchange_with_diamond_btn);
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money2))
                        .setText(DlgShop
                                .formatNumber(Diamond2));
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money2))
                        .setTag("0");
            } else if (QPoint2 > 0) {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money2))
                        .setBackgroundResource(R.drawable.shop_exchange_with_money_btn);
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money2))
                        .setText(DlgShop
                                .formatNumber(QPoint2));
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money2))
                        .setTag("1");
            }

            // Third bud tier, filled into the coin3, money3 and num3 views.
            int coin3 = budArrayList.get(2).Coin;
            int Diamond3 = budArrayList.get(2).Diamond;
            int QPoint3 = budArrayList.get(2).QPoint;
            int gift_bud3 = budArrayList.get(2).gift_bud;
            int gift_coin3 = budArrayList.get(2).gift_coin;
            int gift_diamond3 = budArrayList.get(2).gift_diamond;
            int count3 = budArrayList.get(2).count;
            int pid3 = budArrayList.get(2).pid;
            // pid3 goes on both the coin3 and money3 buttons.
            DlgShop.dialog.findViewById(
                    R.id.btn_exchange_flower_bud_with_coin3)
                    .setTag(
                            R.id.btn_exchange_flower_bud_with_coin3,
                            pid3);
            // Quantity is written only when count3 is positive.
            if (count3 > 0) {
                ((TextView) DlgShop.dialog
                        .findViewById(R.id.tv_flower_bud_num3))
                        .setText(String.valueOf(count3));
            }
            // All three gift amounts at 0 clear the money3 gift label.
            DlgShop.showGiftDatas(
                    (TextView) DlgShop.dialog
                            .findViewById(R.id.tv_exchange_flower_bud_with_money3),
                    gift_bud3, gift_coin3, gift_diamond3);
            // Price example: 1500000 is a multiple of 10000 but not of 10000000, so it shows as
            // "150万".
            if (coin3 > 0) {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_coin3))
                        .setVisibility(View.VISIBLE);
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_coin3))
                        .setText(DlgShop
                                .formatNumber(coin3));
            } else {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_coin3))
                        .setVisibility(View.INVISIBLE);
            }
            ((Button) DlgShop.dialog
                    .findViewById(R.id.btn_exchange_flower_bud_with_money3))
                    .setTag(
                            R.id.btn_exchange_flower_bud_with_money3,
                            pid3);
            // Q-point example: QPoint3 of 30 with no diamond price sets the money background, text
            // "30" and plain tag "1".
            if (Diamond3 > 0) {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money3))
                        .setBackgroundResource(R.drawable.shop_exchange_with_diamond_btn);
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money3))
                        .setText(DlgShop
                                .formatNumber(Diamond3));
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money3))
                        .setTag("0");
            } else if (QPoint3 > 0) {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money3))
                        .setBackgroundResource(R.drawable.shop_exchange_with_money_btn);
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money3))
                        .setText(DlgShop
                                .formatNumber(QPoint3));
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money3))
                        .setTag("1");
            }

            // Fourth and last bud tier read here; any further list entries are not shown.
            int coin4 = budArrayList.get(3).Coin;
            int Diamond4 = budArrayList.get(3).Diamond;
            int QPoint4 = budArrayList.get(3).QPoint;
            int gift_bud4 = budArrayList.get(3).gift_bud;
            int gift_coin4 = budArrayList.get(3).gift_coin;
            int gift_diamond4 = budArrayList.get(3).gift_diamond;
            int count4 = budArrayList.get(3).count;
            int pid4 = budArrayList.get(3).pid;
            // pid4 goes on both the coin4 and money4 buttons.
            DlgShop.dialog.findViewById(
                    R.id.btn_exchange_flower_bud_with_coin4)
                    .setTag(
                            R.id.btn_exchange_flower_bud_with_coin4,
                            pid4);
            // Quantity is written only when count4 is positive.
            if (count4 > 0) {
                ((TextView) DlgShop.dialog
                        .findViewById(R.id.tv_flower_bud_num4))
                        .setText(String.valueOf(count4));
            }
            // Gift label for the fourth tier, cleared when it has no gifts.
            DlgShop.showGiftDatas(
                    (TextView) DlgShop.dialog
                            .findViewById(R.id.tv_exchange_flower_bud_with_money4),
                    gift_bud4, gift_coin4, gift_diamond4);
            // Price example: 10000000 shows as "1千万".
            if (coin4 > 0) {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_coin4))
                        .setVisibility(View.VISIBLE);
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_coin4))
                        .setText(DlgShop
                                .formatNumber(coin4));
            } else {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_coin4))
                        .setVisibility(View.INVISIBLE);
            }
            ((Button) DlgShop.dialog
                    .findViewById(R.id.btn_exchange_flower_bud_with_money4))
                    .setTag(
                            R.id.btn_exchange_flower_bud_with_money4,
                            pid4);
            // Diamond4 takes priority over QPoint4 for the button's look, text and plain tag.
            if (Diamond4 > 0) {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money4))
                        .setBackgroundResource(R.drawable.shop_exchange_with_diamond_btn);
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money4))
                        .setText(DlgShop
                                .formatNumber(Diamond4));
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money4))
                        .setTag("0");
            } else if (QPoint4 > 0) {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money4))
                        .setBackgroundResource(R.drawable.shop_exchange_with_money_btn);
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money4))
                        .setText(DlgShop
                                .formatNumber(QPoint4));
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_flower_bud_with_money4))
                        .setTag("1");
            }
        }

        // Eraser rows have only money buttons, for the ...1 and ...10 views; when the entry is
        // present, the list needs at least two items.
        ArrayList<CommonPay> eraserArrayList = shopConfig.productList
                .get("eraser");
        if (eraserArrayList != null) {
            // First eraser tier: prices, gifts, quantity and product id.
            int Diamond1 = eraserArrayList.get(0).Diamond;
            int QPoint1 = eraserArrayList.get(0).QPoint;
            int gift_bud1 = eraserArrayList.get(0).gift_bud;
            int gift_coin1 = eraserArrayList.get(0).gift_coin;
            int gift_diamond1 = eraserArrayList.get(0).gift_diamond;
            int count1 = eraserArrayList.get(0).count;
            int pid1 = eraserArrayList.get(0).pid;
            ((Button) DlgShop.dialog
                    .findViewById(R.id.btn_exchange_eraser_with_money1))
                    .setTag(R.id.btn_exchange_eraser_with_money1,
                            pid1);
            // Quantity label is written only for a positive count.
            if (count1 > 0) {
                ((TextView) DlgShop.dialog
                        .findViewById(R.id.tv_eraser_num1))
                        .setText(String.valueOf(count1));
            }
            // Gift label, cleared when this tier has no gifts.
            DlgShop.showGiftDatas(
                    (TextView) DlgShop.dialog
                            .findViewById(R.id.tv_exchange_eraser_with_money1),
                    gift_bud1, gift_coin1, gift_diamond1);
            // Diamond pricing sets plain tag "0" and takes priority; otherwise a Q-point price
            // sets "1"; with neither, the old tag stays.
            if (Diamond1 > 0) {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_eraser_with_money1))
                        .setBackgroundResource(R.drawable.shop_exchange_with_diamond_btn);
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_eraser_with_money1))
                        .setText(DlgShop
                                .formatNumber(Diamond1));
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_eraser_with_money1))
                        .setTag("0");
            } else if (QPoint1 > 0) {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_eraser_with_money1))
                        .setBackgroundResource(R.drawable.shop_exchange_with_money_btn);
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_eraser_with_money1))
                        .setText(DlgShop
                                .formatNumber(QPoint1));
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_eraser_with_money1))
                        .setTag("1");
            }

            // Second eraser tier, filled into the ...10 views.
            int Diamond2 = eraserArrayList.get(1).Diamond;
            int QPoint2 = eraserArrayList.get(1).QPoint;
            int gift_bud2 = eraserArrayList.get(1).gift_bud;
            int gift_coin2 = eraserArrayList.get(1).gift_coin;
            int gift_diamond2 = eraserArrayList.get(1).gift_diamond;
            int count2 = eraserArrayList.get(1).count;
            int pid2 = eraserArrayList.get(1).pid;
            // Quantity label is written only for a positive count.
            if (count2 > 0) {
                ((TextView) DlgShop.dialog
                        .findViewById(R.id.tv_eraser_num10))
                        .setText(String.valueOf(count2));
            }
            // Gift label is written before the tag; the order of these writes does not affect the
            // result.
            DlgShop.showGiftDatas(
                    (TextView) DlgShop.dialog
                            .findViewById(R.id.tv_exchange_eraser_with_money10),
                    gift_bud2, gift_coin2, gift_diamond2);
            ((Button) DlgShop.dialog
                    .findViewById(R.id.btn_exchange_eraser_with_money10))
                    .setTag(R.id.btn_exchange_eraser_with_money10,
                            pid2);

            // Same diamond-before-Q-point choice and plain-tag rule as the first eraser tier.
            if (Diamond2 > 0) {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_eraser_with_money10))
                        .setBackgroundResource(R.drawable.shop_exchange_with_diamond_btn);
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_eraser_with_money10))
                        .setText(DlgShop
                                .formatNumber(Diamond2));
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_eraser_with_money10))
                        .setTag("0");
            } else if (QPoint2 > 0) {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_eraser_with_money10))
                        .setBackgroundResource(R.drawable.shop_exchange_with_money_btn);
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_eraser_with_money10))
                        .setText(DlgShop
                                .formatNumber(QPoint2));
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_eraser_with_money10))
                        .setTag("1");
            }

        }

        // Finger rows mirror the eraser rows: two money-only tiers, with at least two list items
        // needed when the entry is present.
        ArrayList<CommonPay> fingerArrayList = shopConfig.productList
                .get("finger");
        if (fingerArrayList != null) {
            // First finger tier: prices, gifts, quantity and product id.
            int Diamond1 = fingerArrayList.get(0).Diamond;
            int QPoint1 = fingerArrayList.get(0).QPoint;
            int gift_bud1 = fingerArrayList.get(0).gift_bud;
            int gift_coin1 = fingerArrayList.get(0).gift_coin;
            int gift_diamond1 = fingerArrayList.get(0).gift_diamond;
            int count1 = fingerArrayList.get(0).count;
            int pid1 = fingerArrayList.get(0).pid;
            // Quantity label is written only for a positive count.
            if (count1 > 0) {
                ((TextView) DlgShop.dialog
                        .findViewById(R.id.tv_finger_num1))
                        .setText(String.valueOf(count1));
            }
            ((Button) DlgShop.dialog
                    .findViewById(R.id.btn_exchange_finger_with_money1))
                    .setTag(R.id.btn_exchange_finger_with_money1,
                            pid1);
            // Gift label, cleared when this tier has no gifts.
            DlgShop.showGiftDatas(
                    (TextView) DlgShop.dialog
                            .findViewById(R.id.tv_exchange_finger_with_money1),
                    gift_bud1, gift_coin1, gift_diamond1);
            // Diamond pricing sets plain tag "0" and takes priority; otherwise a Q-point price
            // sets "1".
            if (Diamond1 > 0) {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_finger_with_money1))
                        .setBackgroundResource(R.drawable.shop_exchange_with_diamond_btn);
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_finger_with_money1))
                        .setText(DlgShop
                                .formatNumber(Diamond1));
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_finger_with_money1))
                        .setTag("0");
            } else if (QPoint1 > 0) {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_finger_with_money1))
                        .setBackgroundResource(R.drawable.shop_exchange_with_money_btn);
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_finger_with_money1))
                        .setText(DlgShop
                                .formatNumber(QPoint1));
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_finger_with_money1))
                        .setTag("1");
            }

            // Second finger tier, filled into the ...10 views.
            int Diamond2 = fingerArrayList.get(1).Diamond;
            int QPoint2 = fingerArrayList.get(1).QPoint;
            int gift_bud2 = fingerArrayList.get(1).gift_bud;
            int gift_coin2 = fingerArrayList.get(1).gift_coin;
            int gift_diamond2 = fingerArrayList.get(1).gift_diamond;
            int count2 = fingerArrayList.get(1).count;
            int pid2 = fingerArrayList.get(1).pid;
            // Quantity label is written only for a positive count.
            if (count2 > 0) {
                ((TextView) DlgShop.dialog
                        .findViewById(R.id.tv_finger_num10))
                        .setText(String.valueOf(count2));
            }
            // Gift label for the second finger tier.
            DlgShop.showGiftDatas(
                    (TextView) DlgShop.dialog
                            .findViewById(R.id.tv_exchange_finger_with_money10),
                    gift_bud2, gift_coin2, gift_diamond2);
            ((Button) DlgShop.dialog
                    .findViewById(R.id.btn_exchange_finger_with_money10))
                    .setTag(R.id.btn_exchange_finger_with_money10,
                            pid2);

            // Same diamond-before-Q-point choice as above; with neither price, the button keeps
            // its earlier tag and text.
            if (Diamond2 > 0) {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_finger_with_money10))
                        .setBackgroundResource(R.drawable.shop_exchange_with_diamond_btn);
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_finger_with_money10))
                        .setText(DlgShop
                                .formatNumber(Diamond2));
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_finger_with_money10))
                        .setTag("0");
            } else if (QPoint2 > 0) {
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_finger_with_money10))
                        .setBackgroundResource(R.drawable.shop_exchange_with_money_btn);
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_finger_with_money10))
                        .setText(DlgShop
                                .formatNumber(QPoint2));
                ((Button) DlgShop.dialog
                        .findViewById(R.id.btn_exchange_finger_with_money10))
                        .setTag("1");
            }
        }
    }
}
