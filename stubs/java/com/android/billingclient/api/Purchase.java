// Stand-in for Play Billing's Purchase: one product bought from the store, with its token and state.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Arrays;

public class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private static int tokens;

    private final String sku;
    final String type;
    /**
     * Each token is numbered from one counter shared by every Purchase in the process (first
     * "token-1"), where Play Billing issues tokens from the store.
     */
    private final String purchaseToken = "token-" + ++tokens;
    private final int purchaseState;
    boolean acknowledged;

    public Purchase(String sku, String type, int purchaseState) {
        this.sku = sku;
        this.type = type;
        this.purchaseState = purchaseState;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Arrays.asList(sku));
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
