// Stand-in for the Google Mobile Ads SDK (not part of this project): only what the project
// calls; no network.
// A load succeeds and is reported on the main thread after the call returns; a show plays the
// video to its end: opened, started, completed, one reward, closed.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener mListener;
    private volatile boolean mIsLoaded = false;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    /**
     * The ad unit id and request are ignored, and a load never fails, so
     * onRewardedVideoAdFailedToLoad is never called, unlike in the SDK.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mIsLoaded = true;
                if (mListener != null) {
                    mListener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    public void show() {
        if (!mIsLoaded) {
            return;
        }
        mIsLoaded = false;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                mListener.onRewardedVideoAdOpened();
                mListener.onRewardedVideoStarted();
                mListener.onRewardedVideoCompleted();
                // The reward is always one of type "reward", while the SDK reports the reward
                // configured for the ad unit.
                mListener.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        return "reward";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
                mListener.onRewardedVideoAdClosed();
            }
        });
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
        mIsLoaded = false;
        mListener = null;
    }
}
