/*
 * Checks AppActivity's ads after a full launch: where the game's static calls put the banner and
 * whether they show or hide it, which network name makes the interstitial reload, what the
 * rewarded video hands the game, and that the banner follows the activity's lifecycle. The tests
 * read private ad fields by name through the base class. They compare object identity, so a
 * reloaded ad is told from the old one by being a different instance.
 */
package org.cocos2dx.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class AdsTest extends AppTestBase {

    @Before
    public void start() {
        launch();
    }

    /**
     * Returns one layout rule of the banner: getRule gives RelativeLayout.TRUE when the rule is
     * set and 0 when it is not. The cast fails if the banner's parent does not give it
     * RelativeLayout params.
     */
    private int rule(int verb) {
        AdView banner = field("adView");
        return ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(verb);
    }

    @Test
    public void bannerShowsAtTopOrBottomAndHides() {
        // Position 0 puts the banner at the top and leaves the bottom rule unset.
        AppActivity.showBanner(0);
        AdView banner = field("adView");
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(RelativeLayout.TRUE, rule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(0, rule(RelativeLayout.ALIGN_PARENT_BOTTOM));

        // Position 1 must clear the top rule, not just add the bottom rule.
        AppActivity.showBanner(1);
        assertEquals(RelativeLayout.TRUE, rule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(0, rule(RelativeLayout.ALIGN_PARENT_TOP));

        // Hiding uses INVISIBLE rather than GONE, so the banner keeps its place in the layout.
        AppActivity.hideBanner();
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void interstitialIsShownThenReloadedOnlyForAdmob() {
        InterstitialAd first = field("admobInterstitial");
        // A network other than admob leaves the AdMob interstitial untouched: the field still
        // holds the same instance.
        AppActivity.showInterstitial("unity");
        assertSame(first, field("admobInterstitial"));

        AdView banner = field("adView");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // This count of the content view's children is taken before the calls, to prove the reload
        // adds no second overlay.
        int overlays = content.getChildCount();
        AppActivity.showBanner(1);
        // With admob, the interstitial field is replaced by a new, non-null ad once this call
        // returns.
        AppActivity.showInterstitial("admob");
        InterstitialAd second = field("admobInterstitial");
        assertNotNull(second);
        assertNotSame(first, second);
        // the reload keeps the one banner as the game left it
        assertSame(banner, field("adView"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(overlays, content.getChildCount());

        // The network name is matched without regard to case: "AdMob" also triggers a reload.
        AppActivity.showInterstitial("AdMob");
        assertNotSame(second, field("admobInterstitial"));
    }

    @Test
    public void rewardedVideoRewardsTheGameAndLoadsTheNext() {
        RewardedAd first = field("mAd");
        // With the rewarded ad watched to the end, the game gets the watched callback first and
        // then a reward of 10 coins, in that order.
        AppActivity.showRewardedVideo();

        assertEquals(Arrays.asList("watchedAdCallback(admob)", "mobileAdsRewardStatus(10, coins)"), calls());
        assertTrue(AppActivity.isRewardedVideoReady());
        RewardedAd second = field("mAd");
        assertNotSame(first, second);

        // closed before the reward: nothing for the game, and the used ad is replaced all the same
        RewardedAd.setClosedEarly(true);
        AppActivity.showRewardedVideo();
        // There are still two calls, so closing early added none.
        assertEquals(2, calls().size());
        assertTrue(AppActivity.isRewardedVideoReady());
        assertNotSame(second, field("mAd"));
    }

    @Test
    public void bannerFollowsPauseResumeAndDestroy() {
        AdView banner = field("adView");
        // Pausing the activity must pause the banner, and resuming it must resume the banner.
        controller.pause();
        assertTrue(banner.isPaused());
        controller.resume();
        assertFalse(banner.isPaused());
        // Robolectric's controller needs pause and stop before destroy, in Android's order;
        // destroying the activity must destroy the banner.
        controller.pause().stop().destroy();
        assertTrue(banner.isDestroyed());
    }
}
