// Stand-in for the Google Mobile Ads SDK's obfuscated video controller type that the first commit's
// com/google/android/gms/ads/mediation/f.java holds and hands back. There is no video here, so it has
// no members.
package com.google.android.gms.ads;

public final class i {
}
