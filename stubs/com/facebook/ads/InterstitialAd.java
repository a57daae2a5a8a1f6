// Stand-in for the Facebook Audience Network interstitial: it loads nothing and shows nothing.
package com.facebook.ads;

/**
 * The listener is stored but never called.
 */
public class InterstitialAd {
    private InterstitialAdListener adListener;

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }
}
