// Stand-in for the Facebook Audience Network SDK (not part of this project): only what the
// project calls; no network.
package com.facebook.ads;

public interface Ad {
}
