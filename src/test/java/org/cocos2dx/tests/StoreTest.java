/*
 * Tests AppActivity's in-app store against the local billing client. Before each test, the game
 * side declares its products, the store lists four of them with prices in micros, the activity
 * launches, and prices are fetched. The tests then buy products, feed purchase updates straight
 * into onPurchasesUpdated, or restore purchases. They compare the callbacks the game receives with
 * the receipt the activity keeps in its preferences.
 */
package org.cocos2dx.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.natives.ShadowAppActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StoreTest extends AppTestBase {

    @Before
    public void catalogue() {
        // The tests below show that coins from the first array is consumed after purchase, noads
        // from the second is acknowledged and kept, and vip from the third is handled as a
        // subscription. unlisted is declared but never added to the catalogue.
        ShadowAppActivity.setProducts(new String[]{"coins", "gems"}, new String[]{"noads", "unlisted"}, new String[]{"vip"});
        // Prices are given in micros: 4_990_000 is 4.99 PLN.
        BillingClient.addProduct("coins", SkuType.INAPP, 4_990_000, "PLN");
        BillingClient.addProduct("gems", SkuType.INAPP, 9_990_000, "PLN");
        BillingClient.addProduct("noads", SkuType.INAPP, 19_990_000, "PLN");
        BillingClient.addProduct("vip", SkuType.SUBS, 29_990_000, "PLN");
        launch();
        // Fetching prices here makes the price callback the first recorded call in every test,
        // which is why some tests clear the calls first.
        AppActivity.getProductPrices();
    }

    private String receipt() {
        // The receipt is the purchase token the activity last saved in its private preferences, or
        // null if it saved none.
        return activity.getPreferences(Context.MODE_PRIVATE).getString("data_receipt", null);
    }

    @Test
    @Config(qualifiers = "pl-rPL")
    public void pricesOfListedProductsInTheDeviceLocale() {
        // There are five slots for five declared products. The four found products come first in
        // declaration order, and unlisted's slot is a trailing null in both lists. The pl-rPL
        // locale formats 4.99 as "4,99 PLN".
        assertEquals(Collections.singletonList("productPricesCallback([4,99 PLN, 9,99 PLN, 19,99 PLN, 29,99 PLN, null], "
                + "[coins, gems, noads, vip, null])"), calls());
    }

    @Test
    public void paidPurchasesAreConsumedOrAcknowledged() {
        BillingClient.setPays(true);
        // Drops the price callback so only purchase callbacks are compared.
        calls().clear();

        AppActivity.purchaseProduct("coins");
        // coins is consumed: it leaves the owned list, yet it still reaches the game as purchased
        // and saves a receipt.
        assertTrue(BillingClient.getOwned().isEmpty());
        assertEquals(Collections.singletonList("purchasedProductCallback(coins)"), calls());
        assertNotNull(receipt());

        AppActivity.purchaseProduct("noads");
        // Index 0 is noads, because coins was already consumed. noads is acknowledged, stays
        // owned, and its token becomes the receipt.
        Purchase noAds = BillingClient.getOwned().get(0);
        assertTrue(noAds.isAcknowledged());
        assertEquals(noAds.getPurchaseToken(), receipt());
        assertEquals("purchasedProductCallback(noads)", calls().get(1));
    }

    @Test
    public void unpaidUnlistedAndRefusedPurchasesReachTheErrorCallback() {
        calls().clear();
        // unlisted has no catalogue entry, so it adds no callback; the first expected error comes
        // from gems, which the unpaid store cancels.
        AppActivity.purchaseProduct("unlisted");
        AppActivity.purchaseProduct("gems");
        // Neither purchase is in the owned list, so consuming coins and acknowledging noads both
        // get code 8 and are reported with its debug message.
        activity.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                Arrays.asList(new Purchase("coins", SkuType.INAPP, PurchaseState.PURCHASED),
                        new Purchase("noads", SkuType.INAPP, PurchaseState.PURCHASED)));
        // A failed update with code 6 and no purchases reaches the game as "Error code: 6" with
        // the debug message.
        activity.onPurchasesUpdated(new BillingResult(6, "Fatal error"), null);

        assertEquals(Arrays.asList("purchasedErrorCallback(failed, USER_CANCELED)",
                "purchasedErrorCallback(failed, Consume error, code: 8, (Item not owned))",
                "purchasedErrorCallback(failed, Acknowledge error, code: 8, (Item not owned))",
                "purchasedErrorCallback(failed, Error code: 6, (Fatal error))"), calls());
        // None of these failures saves a receipt.
        assertNull(receipt());
    }

    @Test
    public void restoreHandsOverOwnedPurchasedProductsOnly() {
        BillingClient.setPays(true);
        // coins is bought and consumed here, so restore never sees it.
        AppActivity.purchaseProduct("coins");
        // gems is owned but pending, not purchased, so restore must skip it.
        BillingClient.addOwned(new Purchase("gems", SkuType.INAPP, PurchaseState.PENDING));
        BillingClient.addOwned(new Purchase("noads", SkuType.INAPP, PurchaseState.PURCHASED));
        Purchase vip = new Purchase("vip", SkuType.SUBS, PurchaseState.PURCHASED);
        BillingClient.addOwned(vip);
        calls().clear();

        // Restore gives one callback for the in-app list and one for subscriptions, each holding
        // only purchased products.
        AppActivity.restorePurchases();

        List<String> expected = Arrays.asList("restoredProductsCallback([noads])", "restoredProductsCallback([vip])");
        assertEquals(expected, calls());
        // The receipt ends as vip's token, the last product handed over.
        assertEquals(vip.getPurchaseToken(), receipt());
    }
}
