// Stand-in for the game's C++ side, which implements AppActivity's native methods in the real app: a Robolectric
// shadow that answers the product id lists a caller set (empty by default) and records each callback with its
// arguments, in order.
package org.cocos2dx.natives;

import org.cocos2dx.cpp.AppActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {

    private static String[] inAppProducts = {};
    private static String[] nonConsumableProducts = {};
    private static String[] subscriptions = {};
    private static final List<String> calls = new ArrayList<>();

    /** Empty product lists and no callbacks. */
    public static void reset() {
        setProducts(new String[0], new String[0], new String[0]);
        calls.clear();
    }

    public static void setProducts(String[] inApp, String[] nonConsumable, String[] subs) {
        inAppProducts = inApp;
        nonConsumableProducts = nonConsumable;
        subscriptions = subs;
    }

    /** Each callback that reached the game, as name(arguments), arrays in brackets. */
    public static List<String> getCalls() {
        return calls;
    }

    private static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i > 0 ? ", " : "").append(args[i] instanceof Object[] ? Arrays.toString((Object[]) args[i]) : args[i]);
        }
        calls.add(call.append(')').toString());
    }

    @Implementation
    protected static String[] getInAppProducts() {
        return inAppProducts;
    }

    @Implementation
    protected static String[] getNonConsumableInAppProducts() {
        return nonConsumableProducts;
    }

    @Implementation
    protected static String[] getSubscriptions() {
        return subscriptions;
    }

    /**
     * These callbacks only append a record to calls and run none of the game's native code they
     * stand in for.
     */
    @Implementation
    protected static void restoredProductsCallback(String[] products) {
        record("restoredProductsCallback", (Object) products);
    }

    @Implementation
    protected static void productPricesCallback(String[] prices, String[] names) {
        record("productPricesCallback", prices, names);
    }

    @Implementation
    protected static void purchasedProductCallback(String product) {
        record("purchasedProductCallback", product);
    }

    @Implementation
    protected static void purchasedErrorCallback(String product, String error) {
        record("purchasedErrorCallback", product, error);
    }

    @Implementation
    protected static void imagePickedCallback(String path) {
        record("imagePickedCallback", path);
    }

    @Implementation
    protected static void photoTakenCallback(String path) {
        record("photoTakenCallback", path);
    }

    @Implementation
    protected static void videosCallback() {
        record("videosCallback");
    }

    @Implementation
    protected static void watchedAdCallback(String adSdk) {
        record("watchedAdCallback", adSdk);
    }

    @Implementation
    protected static void mobileAdsRewardLoaded(String state) {
        record("mobileAdsRewardLoaded", state);
    }

    @Implementation
    protected static void mobileAdsRewardStatus(int amount, String type) {
        record("mobileAdsRewardStatus", amount, type);
    }
}
