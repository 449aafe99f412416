/*
 * Stand-in for the AdMob SDK's ad request (com.google.android.gms.ads), which is not served: it
 * carries nothing, since no ad is ever asked for.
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
