/*
 * Stand-in for the ad SDK's AdRequest (the ad SDK is not served here). It carries nothing: the
 * stand-in never serves an ad.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
