// Stand-in for the Google Mobile Ads SDK (not part of this project): only what the project
// calls; no network.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private static Context sApplication;
    private static RewardedVideoAd sInstance;

    /** The stand-in needs no set-up: there is no network to reach. */
    public static void initialize(Context context, String applicationId) {
    }

    /** The app's one ad object: each call gives the same one. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (sInstance == null || sApplication != context.getApplicationContext()) {
            sApplication = context.getApplicationContext();
            sInstance = new RewardedVideoAd();
        }
        return sInstance;
    }
}
