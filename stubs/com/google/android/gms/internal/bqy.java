// Stand-in for the Google Mobile Ads SDK's obfuscated marker annotation that the first commit's
// com/google/android/gms/ads/d/b.java and mediation/f.java carry. It marks a class and does nothing.
package com.google.android.gms.internal;

public @interface bqy {
}
