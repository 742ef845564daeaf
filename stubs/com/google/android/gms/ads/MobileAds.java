// Stand-in for the ad service's SDK (not served here): no network and no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Empty; the SDK's initialize starts the ads library for the app.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
