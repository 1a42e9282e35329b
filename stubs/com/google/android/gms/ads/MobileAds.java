// Stand-in for Google Mobile Ads' entry point (com.google.android.gms.ads.MobileAds). There is no ad
// server here and nothing is paid or billed, so there is nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
