/*
 * Lays out and measures a single child, the one at index 0, centering it in this group, while the
 * ad listener, ad size and ad unit id are stored in and read back from a bcy instance made in the
 * constructor. Measuring uses the child's own size when it exists and is not gone, and otherwise
 * the pixel size of the configured ad size, or zero when none can be read.
 */
package com.google.android.gms.ads.d;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.bcy;
import com.google.android.gms.internal.bqy;
import com.google.android.gms.internal.jn;

@bqy
public final class b extends ViewGroup {
    /**
     * Set in the constructor and never reassigned here, so every accessor works on the same
     * instance.
     */
    private bcy a;

    public final AdListener getAdListener() {
        return this.a.b();
    }

    public final AdSize getAdSize() {
        return this.a.c();
    }

    public final String getAdUnitId() {
        return this.a.e();
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        // A gone child gets no layout.
        if (child != null && child.getVisibility() != View.GONE) {
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Offsets are relative to this group, so a 320-wide group with a 300-wide child gives
            // a left edge of 10; a child larger than the group gets a negative offset.
            int paddingHorizontal = ((r - l) - childWidth) / 2;
            int paddingVertical = ((b - t) - childHeight) / 2;
            child.layout(paddingHorizontal, paddingVertical, childWidth + paddingHorizontal, childHeight + paddingVertical);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        View child = getChildAt(0);
        int width;
        if (child == null || child.getVisibility() == View.GONE) {
            AdSize adSize;
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                // A NullPointerException from the size lookup is logged and treated as no size, so
                // width and height stay zero before the minimums apply.
                jn.b("Unable to retrieve ad size.", e);
                adSize = null;
            }
            if (adSize != null) {
                Context context = getContext();
                width = adSize.getWidthInPixels(context);
                height = adSize.getHeightInPixels(context);
            } else {
                width = 0;
            }
        } else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();
        }
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        // resolveSize keeps the wanted size unless the spec limits it, so a 320-pixel width under
        // an AT_MOST 300 spec measures as 300.
        setMeasuredDimension(View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
    }

    public final void setAdListener(AdListener adListener) {
        this.a.a(adListener);
    }

    public final void setAdSize(AdSize adSize) {
        this.a.a(new AdSize[]{adSize});
    }

    public final void setAdUnitId(String adUnitId) {
        this.a.a(adUnitId);
    }

    protected b(Context context) {
        super(context);
        this.a = new bcy();
    }
}
