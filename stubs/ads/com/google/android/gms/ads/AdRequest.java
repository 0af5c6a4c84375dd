// Stand-in for the Google Mobile Ads SDK (not part of this project): only what the project
// calls; no network.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    /**
     * This builder has no settings, while the SDK's builder offers methods such as addTestDevice
     * and addKeyword.
     */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
