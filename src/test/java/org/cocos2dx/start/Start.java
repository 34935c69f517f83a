/*
 * Launches AppActivity under Robolectric, then reads its private ad and billing fields by
 * reflection, along with the static request settings and the latest dialog, and prints one line
 * for each. It asserts nothing, so it fails only if a call or a field lookup throws. Because it
 * runs as a JUnit test, the printed lines show the state right after launch.
 */
package org.cocos2dx.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.natives.ShadowAppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The program's start (mvn -q test -Dtest=Start): Android, here Robolectric, launches AppActivity through
 * create, start and resume; this prints what the activity then shows and holds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // setup() runs create, start, postCreate, resume and visible in turn, so the activity's
        // window exists and the banner can be attached to it by the time it is read.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Private fields are looked up by name at run time, so renaming adView or billingClient in
        // AppActivity breaks this line only when it runs, not at compile time.
        AdView banner = ReflectionHelpers.getField(activity, "adView");
        BillingClient billing = ReflectionHelpers.getField(activity, "billingClient");
        RequestConfiguration ads = MobileAds.getRequestConfiguration();
        // This is the latest alert dialog created in this process, or null if there was none; the
        // print below reports a dismissed dialog as none too.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        System.out.println("AppActivity of " + AppActivity.getBundleId() + " " + AppActivity.getAppVersion() + ": resumed, landscape "
                + (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
        System.out.println("AdMob: child-directed " + ads.getTagForChildDirectedTreatment() + ", max content rating " + ads.getMaxAdContentRating());
        // A non-null background is taken here as the sign that the banner's ad loaded. The
        // measured size stays 0x0 until a layout pass has measured the view.
        System.out.println("Banner: attached " + banner.isAttachedToWindow() + ", visible " + (banner.getVisibility() == View.VISIBLE)
                + ", loaded " + (banner.getBackground() != null) + ", " + banner.getMeasuredWidth() + "x" + banner.getMeasuredHeight() + " px");
        // The interstitial counts as loaded only when the private field holds an ad object.
        System.out.println("Interstitial loaded: " + (ReflectionHelpers.getField(activity, "admobInterstitial") != null));
        System.out.println("Rewarded video ready: " + AppActivity.isRewardedVideoReady());
        System.out.println("Billing connected: " + billing.isReady());
        System.out.println("Play services dialog: " + (dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage() : "none"));
        System.out.println("Temp folder: " + AppActivity.getTempPath());
        // These are the calls the activity made to the game side, recorded as strings such as
        // watchedAdCallback(admob).
        System.out.println("Callbacks to the game: " + ShadowAppActivity.getCalls());
    }
}
