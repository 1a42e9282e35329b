/*
 * Robolectric tests that build view b around one 320 by 50 child, measure and lay it out, and
 * check the sizes and child position it reports; a last test checks that a fresh f keeps its
 * defaults after its hook calls. Every measure uses an unspecified height, so only the width spec,
 * the child's visibility and any set ad size vary.
 */
package com.google.android.gms.ads.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsCodeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Size 0 with mode UNSPECIFIED; it is the height spec in every case, so no height limit ever
     * applies.
     */
    private static final int UNSPECIFIED = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    /**
     * Children get explicit 320 by 50 layout params so the expected sizes below follow from them;
     * a GONE child lets the third measure case check that the set ad size decides instead.
     */
    private b adView(int childVisibility) {
        b view = new b(context);
        View child = new View(context);
        child.setVisibility(childVisibility);
        view.addView(child, new ViewGroup.LayoutParams(320, 50));
        return view;
    }

    @Test
    public void adViewCentresItsChild() {
        b view = adView(View.VISIBLE);
        view.measure(MeasureSpec.makeMeasureSpec(360, MeasureSpec.EXACTLY), UNSPECIFIED);
        view.layout(0, 0, 360, 100);
        View child = view.getChildAt(0);
        // Worked: the 320 by 50 child in a 360 by 100 frame is expected at left (360-320)/2 = 20,
        // top (100-50)/2 = 25 and right 20+320 = 340.
        assertEquals(20, child.getLeft());
        assertEquals(25, child.getTop());
        assertEquals(340, child.getRight());
    }

    @Test
    public void adViewMeasure() {
        // child visibility (-1: no child), ad size, width spec, expected width and height
        AdSize banner = new AdSize(300, 250);
        // AT_MOST 300 is expected to cap the 320 child at 300, AT_MOST 400 to leave it 320, a GONE
        // child with a 300 by 250 size set to give that size in pixels, and no child at all 0 by
        // 0.
        Object[][] cases = {
                {View.VISIBLE, null, MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST), 300, 50},
                {View.VISIBLE, null, MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST), 320, 50},
                {View.GONE, banner, UNSPECIFIED, banner.getWidthInPixels(context), banner.getHeightInPixels(context)},
                {-1, null, UNSPECIFIED, 0, 0},
        };
        for (Object[] c : cases) {
            b view = (Integer) c[0] == -1 ? new b(context) : adView((Integer) c[0]);
            if (c[1] != null)
                view.setAdSize((AdSize) c[1]);
            view.measure((Integer) c[2], UNSPECIFIED);
            String label = c[0] + " " + MeasureSpec.toString((Integer) c[2]);
            assertEquals(label, c[3], view.getMeasuredWidth());
            assertEquals(label, c[4], view.getMeasuredHeight());
        }
    }

    @Test
    public void mapperHooksChangeNothingByDefault() {
        f mapper = new f();
        mapper.a(true);
        mapper.c().putString("key", "value");
        View view = new View(context);
        mapper.a(view);
        mapper.b(view);
        mapper.c(view);
        mapper.e();
        // a() is expected to read back the true set above, and the object c() returns to keep its
        // one entry after the view and e() calls.
        assertTrue(mapper.a());
        assertFalse(mapper.b());
        assertEquals(1, mapper.c().size());
        assertNull(mapper.d());
        assertNull(mapper.f());
        assertFalse(mapper.h());
    }
}
