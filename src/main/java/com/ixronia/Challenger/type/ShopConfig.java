/*
 * Holds shop payment items: a flat energy list plus lists grouped under string keys; the
 * constructor allocates both, and clear() empties them in place.
 */
package com.ixronia.Challenger.type;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopConfig {
    public void clear() {
        energyArrayList.clear();
        productList.clear();
    }

    public ArrayList<CommonPay> energyArrayList;
    public HashMap<String, ArrayList<CommonPay>> productList;

    public ShopConfig() {
        energyArrayList = new ArrayList<CommonPay>();
        productList = new HashMap<String, ArrayList<CommonPay>>();
    }
}
