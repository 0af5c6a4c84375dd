// Stand-in for the Facebook Audience Network SDK (not part of this project): only what the
// project calls; no network.
// A load succeeds and is reported on the main thread after the call returns; a show plays the
// video to its end and reports completion, then the close.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener mListener;
    private volatile boolean mIsLoaded = false;

    /**
     * The context and placement id are ignored here, while the SDK uses the placement id to fetch
     * an ad over the network.
     */
    public RewardedVideoAd(Context context, String placementId) {
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mIsLoaded = true;
                if (mListener != null) {
                    mListener.onAdLoaded(RewardedVideoAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return mIsLoaded;
    }

    public boolean show() {
        if (!mIsLoaded) {
            return false;
        }
        mIsLoaded = false;
        // Only completion and close are reported here, while the SDK also calls
        // onLoggingImpression when the video is shown.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRewardedVideoCompleted();
                    mListener.onRewardedVideoClosed();
                }
            }
        });
        return true;
    }

    public void destroy() {
        mIsLoaded = false;
        mListener = null;
    }
}
