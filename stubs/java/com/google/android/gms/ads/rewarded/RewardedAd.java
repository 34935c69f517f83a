// Stand-in for AdMob's RewardedAd: load delivers an ad for the unit at once; show reports it shown, then gives its reward
// (10 coins), then reports it dismissed. After a test's setClosedEarly(true) the user closes it before the reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    private static boolean closedEarly;

    private final String adUnitId;
    private FullScreenContentCallback callback;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        loadCallback.onAdLoaded(new RewardedAd(adUnitId));
    }

    /**
     * Not in AdMob; static, so it holds for later ads until reset.
     */
    public static void setClosedEarly(boolean closed) {
        closedEarly = closed;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        if (!closedEarly) {
            rewardListener.onUserEarnedReward(new RewardItem(10, "coins"));
        }
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
