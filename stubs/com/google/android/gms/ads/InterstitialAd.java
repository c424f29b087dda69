/*
 * Stand-in for the ad SDK's interstitial (the ad SDK is not served here). No ad ever loads, so
 * isLoaded() is always false and show() is never reached by the app.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
