/*
 * Interstitial listener for the com.facebook.ads SDK that holds on to the AdHelper that created
 * it.
 */
package com.mibenex.blurphoto.blurpics.Main;

class FacebookInterstitialListener implements
        com.facebook.ads.InterstitialAdListener {

    final AdHelper adHelper;

    FacebookInterstitialListener(AdHelper adHelper) {
        this.adHelper = adHelper;
    }
}
