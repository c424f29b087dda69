/*
 * Loads ads for one Application: a banner goes into the AdView the caller passes, and an
 * interstitial must be loaded before displayInterstitial can show it.
 */
package com.galsalin.camera.longdistancehdpro.all;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads the banner and the interstitial; the interstitial shows only once one has loaded.
 */
public class admob {
    private final Application application;
    private InterstitialAd interstitialAd;

    public admob(Application application) {
        this.application = application;
    }

    public void loadInterstitial() {
        // Each call makes a fresh interstitial and drops any earlier one.
        interstitialAd = new InterstitialAd(application);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void loadBanner(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void displayInterstitial() {
        // Does nothing if loadInterstitial was never called or the ad has not finished loading.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
