package com.mibenex.blurphoto.blurpics.Main;

import android.content.Context;
import android.widget.RelativeLayout;

import com.mibenex.blurphoto.blurpics.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d_2;

/**
 * Ad loading helper. Every method catches and discards exceptions, so ad failures never reach the
 * caller.
 */
public class AdHelper {
    com.google.android.gms.ads.f interstitialAd = null;
    com.facebook.ads.i facebookInterstitial;

    public void showInterstitial() {
        try {
            // interstitialAd stays null until loadInterstitial runs. Calling this earlier throws
            // into the empty catch and does nothing.
            if (interstitialAd.a()) {
                interstitialAd.b();
            }
        } catch (Exception e) {
        }
    }

    public void preloadAds(final Context applicationContext) {
    }

    public void loadInterstitial(Context context) {
        try {
            interstitialAd = new com.google.android.gms.ads.f(context);
            // The ad unit id comes from the string resource full.
            interstitialAd.a(context.getString(R.string.full));
            b_2 interstitialAdRequest = new d_2().a();
            interstitialAd.a(interstitialAdRequest);
        } catch (Exception e) {
        }
    }

    public void loadFacebookInterstitial(Context applicationContext) {
        try {
            facebookInterstitial.a(new FacebookInterstitialListener(
                    this));
        } catch (Exception e) {
        }
    }

    public void loadFacebookBanner(Context applicationContext,
                                   RelativeLayout adContainer, boolean shouldPreload) {
    }

    public void loadBannerAd(AdView view) {
        try {
            // A new request is built on every call.
            view.a(new d_2().a());
        } catch (Exception e) {
        }
    }

    public void loadBanner(final Context applicationContext,
                           final RelativeLayout adContainer, boolean shouldPreload) {
    }
}
