// Stand-in for the Google Mobile Ads SDK's obfuscated ad view holder that the first commit's
// com/google/android/gms/ads/d/b.java uses: it holds the view's listener, sizes and ad unit id.
package com.google.android.gms.internal;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public final class bcy {

    private AdListener a;
    private AdSize[] b;
    private String c;

    public final AdListener b() {
        return this.a;
    }

    /** The first size, or null before any is set. */
    public final AdSize c() {
        return this.b == null ? null : this.b[0];
    }

    public final String e() {
        return this.c;
    }

    public final void a(AdListener adListener) {
        this.a = adListener;
    }

    public final void a(AdSize[] adSizes) {
        this.b = adSizes;
    }

    public final void a(String adUnitId) {
        this.c = adUnitId;
    }
}
