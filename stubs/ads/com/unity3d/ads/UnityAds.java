// Stand-in for the Unity Ads SDK (not part of this project): only what the project calls; no
// network.
// It has one placement, "rewardedVideo", reported ready after initialize and again after each
// show; a show plays the video to its end. Every report comes on the main thread after the call
// returns.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    /** The stand-in reports no errors. */
    public enum UnityAdsError { }

    private static final String PLACEMENT_ID = "rewardedVideo";

    private static IUnityAdsListener msListener;
    private static volatile boolean msIsReady = false;

    /**
     * This always returns true, while the SDK checks whether the device's Android version is
     * supported.
     */
    public static boolean isSupported() {
        return true;
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        msListener = listener;
        msIsReady = false;
        reportReady();
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static boolean isReady(String placementId) {
        return msIsReady && PLACEMENT_ID.equals(placementId);
    }

    /**
     * Any placement name is played, ready or not, and it always finishes as COMPLETED, while the
     * SDK can report SKIPPED or ERROR.
     */
    public static void show(Activity activity, final String placementId) {
        msIsReady = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                msListener.onUnityAdsStart(placementId);
                msListener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                reportReady();
            }
        });
    }

    private static void reportReady() {
        final IUnityAdsListener listener = msListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                msIsReady = true;
                listener.onUnityAdsReady(PLACEMENT_ID);
            }
        });
    }
}
