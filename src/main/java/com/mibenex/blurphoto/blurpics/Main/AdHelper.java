/*
 * Loads and shows ads for the activities. loadInterstitial builds a new interstitial, sets its
 * unit id from the string resource full and starts a request. showInterstitial shows that ad only
 * once it has loaded. loadBannerAd sends a fresh request to an AdView that already sits in a
 * layout. The methods with bodies catch and drop any exception, so ad problems do not reach the
 * calling screen.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.content.Context;
import android.widget.RelativeLayout;

import com.mibenex.blurphoto.blurpics.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdHelper {
    InterstitialAd interstitialAd = null;
    com.facebook.ads.InterstitialAd facebookInterstitial;

    /**
     * Checks isLoaded so that the ad appears only after the request from loadInterstitial has
     * completed; until then the call does nothing.
     */
    public void showInterstitial() {
        try {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        } catch (Exception e) {
        }
    }

    public void preloadAds(final Context applicationContext) {
    }

    /**
     * Each call replaces the previous interstitial with a new one bound to the given context, and
     * loading then proceeds in the background.
     */
    public void loadInterstitial(Context context) {
        try {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getString(R.string.full));
            AdRequest interstitialAdRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(interstitialAdRequest);
        } catch (Exception e) {
        }
    }

    public void loadFacebookInterstitial(Context applicationContext) {
        try {
            facebookInterstitial.setAdListener(new FacebookInterstitialListener(
                    this));
        } catch (Exception e) {
        }
    }

    public void loadFacebookBanner(Context applicationContext,
                                   RelativeLayout adContainer, boolean shouldPreload) {
    }

    /**
     * The ad unit is the one configured on the view itself; only the request is built here.
     */
    public void loadBannerAd(AdView view) {
        try {
            view.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
        }
    }

    public void loadBanner(final Context applicationContext,
                           final RelativeLayout adContainer, boolean shouldPreload) {
    }
}
