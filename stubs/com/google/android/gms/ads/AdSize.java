// Stand-in for Google Mobile Ads' banner size (com.google.android.gms.ads.AdSize): a width and height
// in dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;

public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) {
        // Unlike the SDK, which maps FULL_WIDTH (-1) to the screen width, this stub scales any
        // width as dp.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics());
    }

    public int getHeightInPixels(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context.getResources().getDisplayMetrics());
    }
}
