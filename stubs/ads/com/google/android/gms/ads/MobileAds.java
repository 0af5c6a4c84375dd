// Stand-in for the Google Mobile Ads SDK (not part of this project): only what the project
// calls; no network.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    /** The stand-in needs no set-up: there is no network to reach. */
    public static void initialize(Context context, String applicationId) {
    }

    /** A new ad object each call. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
