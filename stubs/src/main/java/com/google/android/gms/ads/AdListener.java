/*
 * Stand-in for the AdMob SDK's ad listener (com.google.android.gms.ads), which is not served. The
 * stand-in AdView never calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
