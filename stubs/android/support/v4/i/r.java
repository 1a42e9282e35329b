// Stand-in for the support library's obfuscated ViewCompat that android/support/v7/widget/a/c.java calls;
// it hands on to the real android.support.v4.view.ViewCompat.
package android.support.v4.i;

import android.support.v4.view.ViewCompat;
import android.view.View;

public final class r {

    public static float k(View view) {
        return ViewCompat.getElevation(view);
    }

    public static void a(View view, float elevation) {
        ViewCompat.setElevation(view, elevation);
    }
}
