// Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView). There is no ad
// server here: a load shows nothing, so the banner stays an empty frame, and nothing is paid or billed.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the SDK, no IllegalStateException when size or unit id is unset.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
