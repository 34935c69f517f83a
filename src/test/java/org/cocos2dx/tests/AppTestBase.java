package org.cocos2dx.tests;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.natives.ShadowAppActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Launches AppActivity as Android does, on an empty, unpaid store and a game side with no callbacks yet. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Kept so tests can drive the lifecycle after launch.
     */
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void resetStandIns() {
        // These hold static state that can carry over between tests in one run, so it is reset
        // before each test.
        ShadowAppActivity.reset();
        BillingClient.resetStore();
        RewardedAd.setClosedEarly(false);
        // FileProvider keeps its roots for the app's life; each test has a new external storage folder
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Not called from here, so a test can prepare files or the store before the activity starts.
     */
    protected AppActivity launch() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected static List<String> calls() {
        return ShadowAppActivity.getCalls();
    }

    /**
     * T is unchecked, so a wrong type fails only where the value is used.
     */
    protected <T> T field(String name) {
        return ReflectionHelpers.getField(activity, name);
    }
}
