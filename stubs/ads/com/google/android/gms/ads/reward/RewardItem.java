// Stand-in for the Google Mobile Ads SDK (not part of this project): only what the project
// calls; no network.
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
