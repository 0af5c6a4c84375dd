// Stand-in for the Facebook Audience Network SDK (not part of this project): only what the
// project calls; no network.
package com.facebook.ads;

/** What a failed load reports. The stand-in's loads don't fail. */
public class AdError {
}
