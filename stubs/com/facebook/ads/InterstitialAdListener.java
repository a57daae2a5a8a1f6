// Stand-in for the Facebook Audience Network interstitial listener: ads load nothing and show nothing, so it has no callbacks.
package com.facebook.ads;

public interface InterstitialAdListener {
}
