/*
 * Stand-in for the ad service's listener (the ad service is not rebuilt here). The stand-in
 * InterstitialAd never has an ad, so it never calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
