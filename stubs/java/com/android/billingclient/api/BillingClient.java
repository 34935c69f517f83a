// Stand-in for Play Billing's BillingClient: a local store with a catalogue and owned purchases, both empty
// until a test fills them. It answers every listener at once, on the calling thread, and is unpaid (the
// user cancels each purchase) unless a test's own call makes it pay.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final List<SkuDetails> catalogue = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean pays;

    private PurchasesUpdatedListener listener;
    private boolean ready;

    /** Test setup: an empty, unpaid store. */
    public static void resetStore() {
        catalogue.clear();
        owned.clear();
        pays = false;
    }

    /** Test setup: lists a product in the catalogue. */
    public static void addProduct(String sku, String type, long priceAmountMicros, String currency) {
        catalogue.add(new SkuDetails(sku, type, priceAmountMicros, currency));
    }

    /** Test setup: the user owns this purchase. */
    public static void addOwned(Purchase purchase) {
        owned.add(purchase);
    }

    /** Test setup: purchases are paid from now on. */
    public static void setPays(boolean paid) {
        pays = paid;
    }

    /** The purchases the user owns now. */
    public static List<Purchase> getOwned() {
        return Collections.unmodifiableList(owned);
    }

    /**
     * The context is ignored here; Play Billing uses it to bind to the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {

        private final BillingClient client = new BillingClient();

        public Builder setListener(PurchasesUpdatedListener listener) {
            client.listener = listener;
            return this;
        }

        /**
         * The call does nothing in this stub, while Play Billing's build throws unless pending
         * purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return client;
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The client is ready at once, with no service bound, so onBillingServiceDisconnected is never
     * called, unlike Play Billing, where the connection can drop.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : catalogue) {
            if (details.type.equals(params.type) && params.skus.contains(details.getSku())) {
                found.add(details);
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    /**
     * No purchase screen appears and the activity is ignored, whereas Play Billing shows its
     * screen over that activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (pays) {
            Purchase purchase = new Purchase(params.skuDetails.getSku(), params.skuDetails.type, Purchase.PurchaseState.PURCHASED);
            owned.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(Collections.singletonList(purchase)));
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static Purchase findOwned(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = findOwned(params.purchaseToken);
        if (purchase == null) {
            responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.purchaseToken);
            return;
        }
        owned.remove(purchase);
        responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = findOwned(params.purchaseToken);
        if (purchase == null) {
            responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"));
            return;
        }
        purchase.acknowledged = true;
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.type.equals(skuType)) {
                found.add(purchase);
            }
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }
}
