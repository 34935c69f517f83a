/*
 * Runs the cocos2d-x game activity and connects native game code to Android services: AdMob
 * banner, interstitial and rewarded ads, Play Billing purchases, restores and price queries, photo
 * picking and capture, email, and a few app and device queries. Native code calls the public
 * static methods. These reach the live instance through _appActivity and mostly move their work
 * onto the UI thread. Results go back through the static native callbacks, usually posted to the
 * GL thread with Cocos2dxHelper.runOnGLThread. onCreate has to run first: it sets _appActivity,
 * starts ad initialization and the first rewarded load, and opens the billing connection. Only
 * products cached by getProductPrices can later be bought through purchaseProduct.
 */
package org.cocos2dx.cpp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.LocaleList;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Implements PurchasesUpdatedListener because onCreate registers this activity as the billing
 * listener, so the results of launchBillingFlow come back to onPurchasesUpdated.
 */
public class AppActivity extends Cocos2dxActivity implements PurchasesUpdatedListener {

    private static final String TAG = "AppActivity";
    private static final String TAG_TEST = "TAG_TEST";
    private static final String ADMOB_INTERSTITIAL = "<ADMOB_INTERSTITIAL_UNIT_ID>";
    private static final String ADMOB_BANNER = "<ADMOB_BANNER_UNIT_ID>";
    private static final String ADMOB_REWARDED = "<ADMOB_REWARDED_UNIT_ID>";
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to tell a
     * gallery pick (SELECT_PHOTO) from a camera capture (TAKE_PHOTO).
     */
    private static final int SELECT_PHOTO = 100;
    private static final int TAKE_PHOTO = 101;

    private AdView adView;
    /**
     * Single instance that every static entry point works through; it is assigned in onCreate.
     */
    private static AppActivity _appActivity;

    /**
     * Null until an interstitial finishes loading, and set back to null when that ad is shown or
     * fails to load, so showInterstitial does nothing in those gaps.
     */
    private InterstitialAd admobInterstitial;
    /**
     * Current rewarded ad. loadRewardedVideoAd sets it to null when a load starts and fills it
     * when the load succeeds.
     */
    RewardedAd mAd;
    public String rewardName = "CLOSED";
    public String loaded = "";
    public int numbersReward = 0;
    /**
     * One callback object that loadRewardedVideoAd attaches to every rewarded ad it loads.
     */
    private FullScreenContentCallback fullScreenContentCallback;
    private SecureRandom secRandom;
    private static final String ANALYTICS_ID = "<ANALYTICS_ID>";
    private static final String ANALYTICS_PREFIX = "Puzzle Edukacyjne Free Android - ";

    private String token = "";
    /**
     * True only between a successful rewarded load and the moment that ad is shown;
     * isRewardedVideoReady reports this flag to native code.
     */
    private boolean isAdmobRewardedAdLoaded = false;
    /**
     * onDestroy unbinds this connection only when it is non-null.
     */
    private ServiceConnection mServiceConn;
    private BillingClient billingClient;
    /**
     * SKU details from the latest getProductPrices run, replaced as a whole each time;
     * purchaseProduct searches it with findSku.
     */
    private ArrayList<SkuDetails> products = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before any ad or billing work starts, because callbacks from those SDKs and the
        // static methods reach the activity through this field.
        _appActivity = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // initAds runs only after the Mobile Ads SDK reports that initialization is complete, so
        // the banner and interstitial are requested only after that point.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(final InitializationStatus initializationStatus) {
                Log.d(TAG, "onInitializationComplete: " + initializationStatus.toString());
                AppActivity.this.initAds();
            }
        });

        List<String> testDeviceIds = new ArrayList<String>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("390D973176C61F3C653A33FAF3222F28");
        testDeviceIds.add("4ACEE38DDC37268A2E009D157C78CFE1");
        testDeviceIds.add("E7B13F090D7D5598229281466A7B6EEF");
        testDeviceIds.add("E7BDA422ABC54D48E7FECCE27C4366D5");
        testDeviceIds.add("2DF4C6B1ACDF87B78A41A15A800E5793");
        // Marks listed devices as test devices, flags requests for child-directed treatment and
        // caps ad content at the G rating; the setting applies to ad requests made after this
        // call.
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                .setTestDeviceIds(testDeviceIds).setTagForChildDirectedTreatment(1).setMaxAdContentRating("G").build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        fullScreenContentCallback = new FullScreenContentCallback() {
            // Without a reward the old ad stays in mAd with the flag false, so a new load starts
            // here. After a reward, onUserEarnedReward has already called loadRewardedVideoAd,
            // which leaves mAd null or holding a new ad with the flag true, so no second load
            // starts.
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed. One closed before its reward has loaded no next ad: load it here.
                if (mAd != null && !isAdmobRewardedAdLoaded) {
                    loadRewardedVideoAd();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown; it can't be shown again.
                isAdmobRewardedAdLoaded = false;
            }
        };

        // Starts the first rewarded load now, without waiting for the SDK initialization callback
        // that initAds waits for.
        loadRewardedVideoAd();

        // Registers this activity as the purchase listener and enables pending purchases before
        // building the client.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // The connection result and any later disconnect are only logged here; calls made through
        // billingClient afterwards depend on this connection having succeeded.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "onBillingSetupFinished() response: " + billingResult);
                } else {
                    Log.w(TAG, "onBillingSetupFinished() error code: " + billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "onBillingServiceDisconnected");
            }
        });

        // At startup, removes image files left in the temp folder by earlier runs; cleanUp decides
        // which files match.
        cleanUp(getTempPath());

    }

    /**
     * Called once when the ads SDK finishes initializing and again each time an interstitial is
     * dismissed. Every call requests a new interstitial, while the banner block below runs only
     * while adView is still null.
     */
    private void initAds() {
        // the banner is made once; a reload after an interstitial keeps it
        if (adView == null) {
            // A full-screen RelativeLayout is laid over the game view with addContentView, and the
            // banner is pinned to its bottom edge.
            RelativeLayout layout = new RelativeLayout(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adView = new AdView(this);
            adView.setAdUnitId(ADMOB_BANNER);
            layout.addView(adView, bannerParams);
            addContentView(layout, layoutParams);

            // banner ads
            loadBanner();
            // The banner loads right away but stays hidden until native code calls showBanner.
            hideBanner();
        }

        // interstitial
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loads asynchronously; until onAdLoaded runs, admobInterstitial keeps its previous value,
        // which is null after a show or a failed load.
        InterstitialAd.load(_appActivity, ADMOB_INTERSTITIAL, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                admobInterstitial = interstitialAd;
                Log.i(TAG, "onAdLoaded");
                admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    // After dismissal this calls initAds again, which loads the next interstitial
                    // while keeping the existing banner.
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("TAG", "The ad was dismissed.");
                        // reload
                        initAds();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        admobInterstitial = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                Log.i(TAG, loadAdError.getMessage());
                // Nothing retries after a failed load; another request is made only when initAds
                // runs again, which here happens after a dismissal.
                admobInterstitial = null;
            }
        });

    }

    /**
     * Converts dp to pixels by multiplying by densityDpi/160; for example, 50 dp at 480 dpi gives
     * 50 × 3 = 150 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Position 0 aligns the banner to the top and any other value aligns it to the bottom. The new
     * params use WRAP_CONTENT for the width, replacing the MATCH_PARENT width set in initAds.
     */
    public static void showBanner(final int _position) {
        _appActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (_appActivity == null || _appActivity.adView == null) {
                    return;
                }

                _appActivity.adView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (_position == 0) {
                    adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                _appActivity.adView.setLayoutParams(adParams);
            }
        });
    }

    /**
     * INVISIBLE keeps the loaded banner in the layout so showBanner can reveal it again without
     * reloading.
     */
    public static void hideBanner() {
        _appActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (_appActivity == null || _appActivity.adView == null) {
                    return;
                }
                _appActivity.adView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Only the name "admob" (in any case) is handled. If no interstitial is loaded at that moment,
     * nothing is shown and native code gets no callback.
     */
    public static void showInterstitial(final String adSdk) {
        Log.d("ADMOB INTERSTITIAL", "showInterstitial: " + adSdk);
        _appActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (adSdk.equalsIgnoreCase("admob")) {
                    if (_appActivity.admobInterstitial != null) {
                        _appActivity.admobInterstitial.show(_appActivity);
                    }
                } else {
                    Log.w("INTERSTITIAL", "unknown ad to show: " + adSdk);
                }
            }
        });
    }

    /**
     * The size must be set on the AdView before loadAd is called; the request starts in the
     * background and fills the banner later.
     */
    private void loadBanner() {

        // This is the ad size of the adview within the app.
        AdSize adSize = getAdSize();
        // Set the ad size for the ad view.
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Turns the screen width into dp for an inline adaptive banner with a maximum height of 50 dp;
     * for example, 1920 px at density 3.0 gives a width of 640 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getInlineAdaptiveBannerAdSize(adWidth, 50);
    }

    /**
     * Looks up the file path in the MediaStore DATA column. It returns null when that column is
     * missing or the cursor has no rows, and loadInBackground runs the query on the calling
     * thread.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(_appActivity, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        String result = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return result;
    }

    /**
     * Both cases turn the chosen image into a downscaled JPEG at tempPath/photo.jpg, then pass
     * that path to native code on the GL thread. If decoding or saving fails, native code gets no
     * callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    Uri uri = imageReturnedIntent.getData();
                    String path = getRealPathFromURI(uri);
                    // Reads through the file path when MediaStore can resolve one; otherwise it
                    // falls back to the content URI that the picker returned.
                    Bitmap copyPhotoBitmap = getBitmap(path != null ? Uri.fromFile(new File(path)) : uri);
                    final String newPath = getTempPath() + "photo.jpg";
                    if (!saveScaledBitmap(copyPhotoBitmap, newPath)) {
                        break;
                    }
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        public void run() {
                            imagePickedCallback(newPath);
                        }
                    });
                }
                break;
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    final String newPath = getTempPath() + "photo.jpg";
                    // The camera wrote its full-size image to this same path through EXTRA_OUTPUT
                    // in takePhoto; the image is read back, downscaled and written over the
                    // original.
                    Bitmap bitmap = getBitmap(Uri.fromFile(new File(newPath)));
                    if (!saveScaledBitmap(bitmap, newPath)) {
                        break;
                    }
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        public void run() {
                            photoTakenCallback(newPath);
                        }
                    });
                }
                break;
        }
    }


    public static void reportScreenChange(final String s) {
        _appActivity.runOnUiThread(new Runnable() {
            public void run() {
                AppActivity activity = _appActivity;
            }
        });
    }

    /**
     * Surrounds ANDROID_ID with two fixed strings, hashes the result with SHA-256 and returns 64
     * lowercase hex characters. If SHA-256 is unavailable, it returns the unhashed concatenated
     * string instead.
     */
    public static String getCustomDeviceId() {

        String salt = "SALT1_PLACEHOLDER";
        String id = Settings.Secure.getString(_appActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String salt2 = "SALT2_PLACEHOLDER";

        String constId = salt + id + salt2;

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return constId;
        }
        // getBytes uses the platform default charset, which on Android is UTF-8.
        md.update(constId.getBytes());

        byte byteData[] = md.digest();

        return toHex(byteData);


    }

    /**
     * BigInteger.toString drops leading zero digits, so the result is padded with zeros to two
     * characters per byte; for example, bytes {0x00, 0x0f} give "f", the padding length is 3, and
     * the result is "000f".
     */
    private static String toHex(byte[] bytes) {
        BigInteger bi = new BigInteger(1, bytes);
        String hex = bi.toString(16);
        int paddingLength = (bytes.length * 2) - hex.length();
        if (paddingLength > 0)
            return String.format("%0" + paddingLength + "d", 0) + hex;
        else
            return hex;
    }


    /**
     * Returns the manifest versionName, or an empty string if the package lookup fails.
     */
    public static String getAppVersion() {
        try {
            return _appActivity.getPackageManager().getPackageInfo(_appActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /* IN APP METHODS */

    public static void purchaseProduct(final String product) {
        // With no activity, the error callback runs right away on the caller's thread instead of
        // being posted to the GL thread.
        if(_appActivity==null){
            purchasedErrorCallback("cancelled", "Purchase was cancelled.");
            return;
        }

        _appActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (_appActivity == null || _appActivity.isFinishing()) {
                    return;
                }
                try {
                    // Only SKUs cached by the last getProductPrices call can be bought; an unknown
                    // or not-yet-fetched product returns here without any callback to native code.
                    SkuDetails skuDetails = findSku(_appActivity.products, product);
                    /* No product found to purchase */
                    if (skuDetails == null) return;

                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();
                    // The outcome arrives later in onPurchasesUpdated; the response code returned
                    // here is only logged.
                    BillingResult billingResult = _appActivity.billingClient.launchBillingFlow(_appActivity, flowParams);
                    Log.d(TAG, "purchaseProduct responseCode: " + billingResult.getResponseCode());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e(TAG, "Error purchasing product");
                }
            }
        });

    }


    /**
     * Runs two separate asynchronous queries, one for in-app products and one for subscriptions.
     * Each owned purchase goes to handleRestore, so native code receives one
     * restoredProductsCallback per purchase, and none when nothing is owned. The two queries may
     * finish in either order.
     */
    public static void restorePurchases() {
        if(_appActivity==null){
            purchasedErrorCallback("cannot_restore", "Cannot restore purchases.");
            return;
        }
        _appActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (_appActivity == null || _appActivity.isFinishing()) {
                    return;
                }

                PurchasesResponseListener inAppPurchasesListener = new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if (_appActivity == null || _appActivity.isFinishing()) {
                            return;
                        }
                        // A failed query is only logged; native code gets no callback for it.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.e(TAG, "onQueryPurchasesResponse (INAPP) error code: " + billingResult.getResponseCode() + " (" + billingResult.getDebugMessage() + ")");
                            return;
                        }
                        for (Purchase p : purchases) {
                            _appActivity.handleRestore(p);
                        }
                    }
                };

                _appActivity.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, inAppPurchasesListener);


                PurchasesResponseListener subsPurchasesListener = new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if (_appActivity == null || _appActivity.isFinishing()) {
                            return;
                        }
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.e(TAG, "onQueryPurchasesResponse (SUBS) error code: " + billingResult.getResponseCode() + " (" + billingResult.getDebugMessage() + ")");
                            return;
                        }
                        for (Purchase p : purchases) {
                            _appActivity.handleRestore(p);
                        }
                    }
                };

                _appActivity.billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, subsPurchasesListener);

            }
        });

    }

    /**
     * Chains two queries: in-app details for the consumable and non-consumable names, then
     * subscription details. The merged list replaces the products cache, and formatted prices go
     * to native code in one productPricesCallback.
     */
    public static void getProductPrices() {
        _appActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (_appActivity == null || _appActivity.isFinishing()) {
                    return;
                }
                if (_appActivity.billingClient == null) {
                    return;
                }
                try {
                    final List<String> productsInApp = Arrays.asList(getInAppProducts());
                    final List<String> productsNonConsumable = Arrays.asList(getNonConsumableInAppProducts());
                    final List<String> productsSubs = Arrays.asList(getSubscriptions());

                    List<String> names = new ArrayList<>();
                    names.addAll(productsInApp);
                    names.addAll(productsNonConsumable);

                    // The order of this list (consumables, then non-consumables, then
                    // subscriptions) sets the order of the price and name arrays sent to native
                    // code.
                    final List<String> finalNames = new ArrayList<>();
                    finalNames.addAll(productsInApp);
                    finalNames.addAll(productsNonConsumable);
                    finalNames.addAll(productsSubs);

                    final SkuDetailsParams.Builder inAppParams = SkuDetailsParams.newBuilder()
                            .setSkusList(names).setType(BillingClient.SkuType.INAPP);

                    final SkuDetailsParams.Builder subsParams = SkuDetailsParams.newBuilder()
                            .setSkusList(productsSubs).setType(BillingClient.SkuType.SUBS);


                    _appActivity.billingClient.querySkuDetailsAsync(inAppParams.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    if (_appActivity == null || _appActivity.isFinishing()) {
                                        return;
                                    }
                                    if (_appActivity.billingClient == null) {
                                        return;
                                    }
                                    // Process the result.
                                    _appActivity.billingClient.querySkuDetailsAsync(subsParams.build(),
                                            new SkuDetailsResponseListener() {
                                                @Override
                                                public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> subsDetailsList) {
                                                    if (_appActivity == null || _appActivity.isFinishing()) {
                                                        return;
                                                    }

                                                    // Process the result.
                                                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                                        Log.e(TAG, "getProductPrices error code: " + billingResult.getResponseCode() + " (" + billingResult.getDebugMessage() + ")");
                                                        return;
                                                    }

                                                    // Both arrays are sized for every requested name and
                                                    // filled from index 0 onward, so slots for names
                                                    // without details stay null at the end; for example,
                                                    // 5 names with 3 found leave indexes 3 and 4 null.
                                                    final String[] prices = new String[finalNames.size()];
                                                    final String[] names = new String[finalNames.size()];

                                                    ArrayList<SkuDetails> details = new ArrayList<>();
                                                    if (skuDetailsList != null) {
                                                        details.addAll(skuDetailsList);
                                                    }
                                                    if (subsDetailsList != null) {
                                                        details.addAll(subsDetailsList);
                                                    }

                                                    // The cache is replaced only here, after both
                                                    // queries have returned.
                                                    _appActivity.products.clear();
                                                    _appActivity.products.addAll(details);

                                                    int idx = 0;
                                                    for (String sku : finalNames) {
                                                        SkuDetails skuDetails = findSku(details, sku);
                                                        if (skuDetails == null) continue;

                                                        if (skuDetails.getSku().equals(sku)) {
                                                            // Prices come in micros, so 4990000 becomes 4.99.
                                                            // The value is then formatted with two decimals for
                                                            // the current locale and followed by the currency
                                                            // code, for example "4.99 USD" or "4,99 EUR".
                                                            float price = skuDetails.getPriceAmountMicros() / 1000000.0f;
                                                            String priceStr = String.format(_appActivity.getCurrentLocale(_appActivity), "%.2f", price);
                                                            priceStr += " " + skuDetails.getPriceCurrencyCode();

                                                            prices[idx] = priceStr;
                                                            names[idx] = sku;
                                                            idx++;
                                                        }
                                                    }
                                                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                                                        public void run() {
                                                            productPricesCallback(prices, names);
                                                        }
                                                    });
                                                }
                                            });
                                }
                            });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * From API 24 on, uses the first entry of the configuration's LocaleList; older versions read
     * the single locale field.
     */
    Locale getCurrentLocale(Context context) {
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= 24) {
            /* Android 7+ use LocaleList. */
            LocaleList ll = context.getResources().getConfiguration().getLocales();
            locale = ll.get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale;
    }


    /**
     * Linear search that returns the first entry whose SKU matches exactly, skips null entries and
     * returns null when nothing matches.
     */
    private static SkuDetails findSku(ArrayList<SkuDetails> details, String product) {
        for (SkuDetails current : details) {
            /* Skip empty objects */
            if (current == null) continue;
            if (current.getSku().equals(product)) return current;
        }
        return null;
    }

    /**
     * Opens a chooser for a message to a fixed support recipient. When the attachment file exists,
     * it is shared through FileProvider with a read grant and the type changes to image/png. The
     * authority packageName + ".fileprovider" must match a provider declared with that authority.
     */
    public static void sendEmail(final String subject, final String body, final String attachPath) {
        _appActivity.runOnUiThread(new Runnable() {
            public void run() {


                File f = new File(attachPath);
                Log.d("MYFILE", f.getAbsolutePath() + ", exists: " + f.exists());
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@support.example"});

                emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                if (f.exists()) {
                    emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(_appActivity, _appActivity.getPackageName() + ".fileprovider", f));
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    emailIntent.setType("image/png");
                    Log.d("EMAIL", "attachment " + attachPath + " added");
                } else {
                    Log.d("EMAIL", "file " + attachPath + " does not exist!");
                }

                Log.d("EMAIL", "subject = " + subject + ", body = " + body);
                _appActivity.startActivity(Intent.createChooser(emailIntent, "Send Mail"));
            }
        });
    }

    /**
     * The picked image comes back to onActivityResult under SELECT_PHOTO.
     */
    public static void showImagePicker() {
        _appActivity.runOnUiThread(new Runnable() {
            public void run() {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                _appActivity.startActivityForResult(photoPickerIntent, SELECT_PHOTO);
            }
        });
    }

    /**
     * Creates the folder if needed on each call and returns its absolute path ending with "/", so
     * callers can append a file name such as "photo.jpg".
     */
    public static String getTempPath() {
        String sdCardDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dir = new File(sdCardDirectory + "/.rosmedia/");
        dir.mkdirs();
        String ret = dir.getAbsolutePath() + "/";
        Log.d("getTempPath", "path = " + ret);
        return ret;
    }

    /**
     * Returns the app's private data directory with a trailing slash.
     */
    public static String getStoragePath() {
        String path = _appActivity.getApplicationInfo().dataDir + "/";
        Log.d("getStoragePath", "path = " + path);
        return path;
    }

    /* CAMERA HANDLING */

    public static void takePhoto() {
        // The camera app writes straight to tempPath/photo.jpg through a FileProvider URI with a
        // write grant; onActivityResult under TAKE_PHOTO then reads back that file.
        _appActivity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String filePath = getTempPath() + "photo.jpg";
                Uri pictureURI = FileProvider.getUriForFile(_appActivity, _appActivity.getPackageName() + ".fileprovider", new File(filePath));

                intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureURI);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                _appActivity.startActivityForResult(intent, TAKE_PHOTO);
            }
        });
    }

    /**
     * A market: scheme link to this package's store page, which the store app on the device opens.
     */
    public static String getRateLink() {
        return "market://details?id=" + _appActivity.getPackageName();
    }

    public static String getBundleId() {
        return _appActivity.getPackageName();
    }

    /**
     * Returns the default locale's language code, for example "en".
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Native callbacks run on whichever thread calls them; most calls in this class post them to
     * the GL thread first.
     */
    public static native void restoredProductsCallback(String[] products);

    public static native void productPricesCallback(String[] prices, String[] names);

    public static native void purchasedProductCallback(String product);

    public static native void purchasedErrorCallback(String product, String error);

    public static native void imagePickedCallback(String path);

    public static native void photoTakenCallback(String path);

    public static native void videosCallback();

    /* ADMOB */

    public static native void watchedAdCallback(String adSdk);

    public static native void mobileAdsRewardLoaded(String state);

    public static native void mobileAdsRewardStatus(int amount, String type);

    public static boolean isFull() {
        return false;
    }

    public static void goToVideos() {

    }

    /**
     * Before opening the URL, shows a dialog asking for the sum of two random numbers. Only the
     * correct number opens the URL with ACTION_VIEW. A wrong or non-numeric answer shows an error
     * dialog, and cancel closes the dialog without doing anything.
     */
    public static void openAppUrl(final String url) {
        _appActivity.runOnUiThread(new Runnable() {
            public void run() {
                Random rand = new Random();
                // nextInt(10) + 1 gives 1 to 10, so the expected sum is between 2 and 20.
                final int a = rand.nextInt(10) + 1;
                final int b = rand.nextInt(10) + 1;
                final int result = a + b;
                String question = "Proszę rozwiązać poniższe działanie:\n" + a + " + " + b + " = ?";
                AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivity.getContext());
                builder.setMessage(question);
                builder.setTitle("Ochrona rodzicielska");
                final EditText input = new EditText(Cocos2dxActivity.getContext());
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                builder.setView(input);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String value = input.getText().toString();
                        try {
                            // Empty or non-numeric input makes parseInt throw, so the handler
                            // falls through to the error dialog.
                            int valueInt = Integer.parseInt(value);
                            if (result == valueInt) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                _appActivity.startActivity(intent);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        new AlertDialog.Builder(Cocos2dxActivity.getContext())
                                .setTitle("Błąd")
                                .setMessage("Udzielono nieprawidłowej odpowiedzi")
                                .setPositiveButton("Ok", null)
                                .show();
                    }
                });
                builder.setNegativeButton("Anuluj", null);
                Dialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Decodes in two passes. The first reads only the dimensions; then the stream is reopened
     * because the first decode used it up. The result is reduced to about 1.2 megapixels, and any
     * exception returns null, which saveScaledBitmap treats as failure.
     */
    private Bitmap getBitmap(Uri uri) {
        InputStream in = null;
        try {
            final int IMAGE_MAX_SIZE = 1200000; // 1.2MP
            in = getContentResolver().openInputStream(uri);

            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, o);
            in.close();


            int scale = 1;
            // Finds the smallest integer scale at which width × height / scale² is at most 1.2M;
            // for example, 4000×3000 = 12M needs scale² ≥ 10, so scale = 4.
            while ((o.outWidth * o.outHeight) * (1 / Math.pow(scale, 2)) >
                    IMAGE_MAX_SIZE) {
                scale++;
            }
            Log.d(getClass().getSimpleName(), "scale = " + scale + ", orig-width: " + o.outWidth + ", orig-height: " + o.outHeight);

            Bitmap b = null;
            in = getContentResolver().openInputStream(uri);
            // One step is taken back so the subsampled image stays larger than the target. The
            // decoder rounds inSampleSize down to a power of two, so scale 3 acts as 2 and
            // 4000×3000 decodes to 2000×1500.
            if (scale > 1) {
                scale--;
                // scale to max possible inSampleSize that still yields an image
                // larger than target
                o = new BitmapFactory.Options();
                o.inSampleSize = scale;
                b = BitmapFactory.decodeStream(in, null, o);

                // resize to desired dimensions
                int height = b.getHeight();
                int width = b.getWidth();
                Log.d(getClass().getSimpleName(), "1th scale operation dimenions - width: " + width + ", height: " + height);

                // Resizes to exactly the pixel budget while keeping the aspect ratio: for
                // 2000×1500, y = sqrt(1200000 / 1.333) ≈ 948.7 and x ≈ 1264.9, giving 1264×948.
                double y = Math.sqrt(IMAGE_MAX_SIZE
                        / (((double) width) / height));
                double x = (y / height) * width;

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int) x,
                        (int) y, true);
                b.recycle();
                b = scaledBitmap;

                System.gc();
            } else {
                // Images already within 1.2 megapixels are decoded at full size without
                // subsampling.
                b = BitmapFactory.decodeStream(in);
            }
            in.close();

            Log.d(getClass().getSimpleName(), "bitmap size - width: " + b.getWidth() + ", height: " + b.getHeight());

            return b;
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    /**
     * Fits the longer side to 1024 px and writes a quality-100 JPEG, returning compress's result
     * or false on a null bitmap or an exception. For example, 1264×948 gives a factor of 0.81, so
     * the size becomes 1024×768; the compound assignment truncates to int. Smaller images keep
     * their size but are still re-encoded.
     */
    private boolean saveScaledBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        FileOutputStream fileOut = null;
        Log.d(getClass().getSimpleName(), "orginal size = " + width + ", " + height);
        if (width > 1024 || height > 1024) {
            float sizeFactor = 1024.0f / (width > height ? width : height);
            width *= sizeFactor;
            height *= sizeFactor;
        }
        Log.d(getClass().getSimpleName(), "scaled size = " + width + ", " + height);

        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);


        try {

            fileOut = new FileOutputStream(path);
            return newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
        } catch (
                Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                    Log.d(getClass().getSimpleName(), "Image successfully saved to file: " + path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks Play services on every resume and shows the resolution dialog (request code 4) when
     * they are unavailable; the banner resumes afterwards.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) !=
                ConnectionResult.SUCCESS) {
            // Google Play Services is not available
            int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

            // Get the error dialog from Google Play Services
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this,
                    errorCode,
                    4);

            // Show the error dialog
            errorDialog.show();
        }

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume, and it is
        // destroyed here in onDestroy.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (mServiceConn != null) {
            this.unbindService(mServiceConn);
        }
        super.onDestroy();
    }

    /**
     * Clears the flag and mAd first, so showRewardedVideo and isRewardedVideoReady see no ad while
     * the load runs. On success it attaches the shared full-screen callback; on failure mAd stays
     * null and nothing retries here.
     */
    private void loadRewardedVideoAd() {
        isAdmobRewardedAdLoaded = false;
        mAd = null;
        RewardedAd.load(this, ADMOB_REWARDED,
                newAdRequest(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        Log.d(TAG, "onAdLoadedReward: " + ad.getAdUnitId());
                        mAd = ad;
                        mAd.setFullScreenContentCallback(_appActivity.fullScreenContentCallback);
                        isAdmobRewardedAdLoaded = true;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.e(TAG, "onAdFailedToLoadReward: " + loadAdError.getMessage());
                    }
                });
    }

    /**
     * Does nothing when no rewarded ad is held. When the user earns the reward, native code gets
     * the ad-network name and the reward amount and type, and the next ad starts loading at once.
     */
    public static void showRewardedVideo() {
        _appActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (_appActivity == null) {
                    return;
                }
                if (_appActivity.mAd == null) {
                    return;
                }
                _appActivity.mAd.show(_appActivity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        Log.d(TAG, "onUserEarnedReward");
                        watchedAdCallback("admob");
                        mobileAdsRewardStatus(rewardItem.getAmount(), rewardItem.getType());
                        _appActivity.loadRewardedVideoAd();
                    }
                });
            }
        });
    }

    /**
     * Reflects isAdmobRewardedAdLoaded, which turns false as soon as an ad is shown.
     */
    public static boolean isRewardedVideoReady() {
        if (_appActivity.isAdmobRewardedAdLoaded) {
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Deletes files whose name starts with image, photo or screenshot and ends with .jpg or .png;
     * for example, photo.jpg is removed and photo.txt is kept. If the directory is missing,
     * listFiles returns null and the method returns early. The counter counts delete attempts,
     * since the result of delete is not checked.
     */
    private void cleanUp(String tempPath) {
        Log.d(getClass().getSimpleName(), "cleanUp: " + tempPath);
        File f = new File(tempPath);
        File[] arr = f.listFiles(); // dir
        int deletedFile = 0;
        if (arr == null) {
            return;
        }
        for (int i = 0; i < arr.length; i++) {
            File t = arr[i];
            if ((t.getName().startsWith("image")
                    || t.getName().startsWith("photo") || t.getName().startsWith("screenshot"))
                    && (t.getName().endsWith(".jpg") || t.getName().endsWith(".png"))
                    ) {
                t.delete();
                Log.d(getClass().getSimpleName(), "Removing file: " + t.getName());
                ++deletedFile;
            } else {
                Log.d(getClass().getSimpleName(), "Skip file removal: " + t.getName());
            }
        }

        Log.d(getClass().getSimpleName(), "Removed " + deletedFile + " file(s).");

    }

    /**
     * Builds a default ad request with no extra targeting.
     */
    private AdRequest newAdRequest() {
        return new AdRequest.Builder().build();
    }


    /* BILLING LIBRARY IMPL */

    public static void setDataReceipt(String token) {


        // Overwrites the single "data_receipt" entry in this activity's private preferences, so
        // only the latest token is kept; commit writes it synchronously.
        if (_appActivity == null) {
            return;
        }
        SharedPreferences sharedPref = _appActivity.getPreferences(Context.MODE_PRIVATE);
        sharedPref.edit().putString("data_receipt", token).commit();
    }

    /**
     * OK with a list sends each purchase to handlePurchase, and a user cancel reports
     * "failed"/USER_CANCELED. Any other result, including OK with a null list, reports the
     * response code and debug message. Every error goes to native code on the GL thread.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                public void run() {
                    purchasedErrorCallback("failed", "USER_CANCELED");
                }
            });
        } else {
            // Handle any other error codes.

            Cocos2dxHelper.runOnGLThread(new Runnable() {
                public void run() {
                    purchasedErrorCallback("failed", "Error code: " + billingResult.getResponseCode() + ", (" + billingResult.getDebugMessage() + ")");
                }
            });
        }
    }

    /**
     * A purchase is consumed if any of its SKUs is in the native consumable list. Otherwise it is
     * acknowledged only when it is PURCHASED and not yet acknowledged, and any other purchase gets
     * no callback. On success the token is stored and purchasedProductCallback runs once per SKU;
     * on failure a single error callback runs.
     */
    private void handlePurchase(final Purchase purchase) {
        final ArrayList<String> skusList = purchase.getSkus();

        final ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();


        final List<String> productsInApp = Arrays.asList(getInAppProducts());

        boolean shouldConsume = false;

        for (String name : purchase.getSkus()) {
            if (productsInApp.contains(name)) {
                shouldConsume = true;
                break;
            }
        }

        Log.i(TAG, "handlePurchase, skus: " + TextUtils.join(",", skusList) + ", purchaseState: " + purchase.getPurchaseState() + ", shouldConsume: " + shouldConsume);


        if (shouldConsume) {
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Update the appropriate tables/databases to grant user the items

                        setDataReceipt(purchase.getPurchaseToken());

                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            public void run() {
                                for (String sku : skusList) {
                                    purchasedProductCallback(sku);
                                }
                            }
                        });
                    } else {
                        Log.e(TAG, "onConsumeResponse error code: " + billingResult.getResponseCode() + ", (" + billingResult.getDebugMessage() + ")");

                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            public void run() {
                                purchasedErrorCallback("failed", "Consume error, code: " + billingResult.getResponseCode() + ", (" + billingResult.getDebugMessage() + ")");
                            }
                        });
                    }
                }
            };

            // Consuming also acknowledges the purchase and lets the same consumable be bought
            // again.
            billingClient.consumeAsync(consumeParams, listener);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        setDataReceipt(purchase.getPurchaseToken());

                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            public void run() {
                                for (String sku : skusList) {
                                    purchasedProductCallback(sku);
                                }
                            }
                        });
                    } else {
                        Log.e(TAG, "onAcknowledgePurchaseResponse error code: " + billingResult.getResponseCode() + ", (" + billingResult.getDebugMessage() + ")");

                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            public void run() {
                                purchasedErrorCallback("failed", "Acknowledge error, code: " + billingResult.getResponseCode() + ", (" + billingResult.getDebugMessage() + ")");
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Skips purchases that are not in the PURCHASED state. For the others, it stores the token and
     * sends all SKUs of the purchase in one restoredProductsCallback on the GL thread.
     */
    private void handleRestore(Purchase purchase) {
        ArrayList<String> skusList = purchase.getSkus();

        Log.i(TAG, "handleRestore, skus: " + TextUtils.join(",", skusList) + ", purchaseState: " + purchase.getPurchaseState());

        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Log.w(TAG, "handleRestore error, not purchased, status: " + purchase.getPurchaseState());
            return;
        }

        final String[] skus = new String[skusList.size()];
        skusList.toArray(skus);

        setDataReceipt(purchase.getPurchaseToken());

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                restoredProductsCallback(skus);
            }
        });
    }

    /**
     * Product lists come from native code: this list is the consumables that handlePurchase
     * consumes; the next two are the non-consumables and subscriptions, which are only
     * acknowledged.
     */
    public static native String[] getInAppProducts();

    public static native String[] getNonConsumableInAppProducts();

    public static native String[] getSubscriptions();
}
