// Stand-in for the Google Mobile Ads SDK's obfuscated logger that the first commit's
// com/google/android/gms/ads/d/b.java calls; it logs through android.util.Log.
package com.google.android.gms.internal;

import android.util.Log;

public final class jn {

    /** Logs an error with its cause. */
    public static void b(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }
}
