/*
 * Stand-in for the AdMob SDK's ad sizes (com.google.android.gms.ads), which is not served: the one
 * size the apps name.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
