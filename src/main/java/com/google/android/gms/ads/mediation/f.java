/*
 * Holds state for a mediated ad: flags a and b with setters, a Bundle, views d and e, a flag g and
 * an i value, all read through getters. Subclasses override the no-op view hooks and e(), and may
 * override d() and h().
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.bqy;

@bqy
public class f {
    private View e;
    /**
     * Created at construction, so c() returns a non-null bundle unless a subclass replaces it.
     */
    protected Bundle c = new Bundle();
    private com.google.android.gms.ads.i f;
    protected View d;
    private boolean g;
    protected boolean a;
    protected boolean b;

    public final com.google.android.gms.ads.i g() {
        return this.f;
    }

    public final View f() {
        return this.e;
    }

    public final Bundle c() {
        return this.c;
    }

    public View d() {
        return this.d;
    }

    public boolean h() {
        return this.g;
    }

    public final boolean a() {
        return this.a;
    }

    public final boolean b() {
        return this.b;
    }

    public final void a(com.google.android.gms.ads.i f) {
        this.f = f;
    }

    public final void a(boolean a) {
        this.a = a;
    }

    public final void b(boolean b) {
        this.b = b;
    }

    // Hooks for subclasses; they do nothing by default.
    public void a(View view) {}

    public void b(View view) {}

    public void c(View view) {}

    public void e() {}
}
