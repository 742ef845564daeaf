// Stand-in for the ad service's SDK (not served here): no ad is ever loaded, so none is shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        // Fixed false; the SDK returns true once a requested ad has arrived.
        return false;
    }

    public void show() {
    }
}
