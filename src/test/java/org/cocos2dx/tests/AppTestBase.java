package org.cocos2dx.tests;

import com.android.billingclient.api.BillingClient;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.natives.ShadowAppActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Launches AppActivity as Android does, on an empty, unpaid store and a game side with no callbacks yet. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void resetStandIns() {
        ShadowAppActivity.reset();
        BillingClient.resetStore();
    }

    protected AppActivity launch() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected static List<String> calls() {
        return ShadowAppActivity.getCalls();
    }

    protected <T> T field(String name) {
        return ReflectionHelpers.getField(activity, name);
    }
}
