/*
 * Robolectric test that takes ElevationImpl through one drag: an inactive frame, two active frames
 * and a clear, followed by a second drag.
 */
package android.support.v7.widget.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DragElevationTest {

    @Test
    public void activeViewIsRaisedAboveItsSiblingsOnceAndRestoredOnClear() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        View dragged = new View(context);
        dragged.setElevation(1);
        list.addView(dragged);
        for (float elevation : new float[]{2, 4}) {
            View sibling = new View(context);
            sibling.setElevation(elevation);
            list.addView(sibling);
        }
        DragElevation.ElevationImpl helper = new DragElevation.ElevationImpl();
        Canvas canvas = new Canvas();

        // Inactive: only translation happens, and the elevation stays 1.
        helper.onDraw(canvas, list, dragged, 5, 6, 2, false);
        assertEquals(1, dragged.getElevation(), 0);
        assertEquals(5, dragged.getTranslationX(), 0);

        helper.onDraw(canvas, list, dragged, 5, 6, 2, true);
        // Siblings at 2 and 4 lift it to 5.
        assertEquals(5, dragged.getElevation(), 0);
        // Raising a sibling mid-drag must not lift the view again, because the tag is already set.
        list.getChildAt(2).setElevation(10);
        helper.onDraw(canvas, list, dragged, 7, 8, 2, true);
        assertEquals(5, dragged.getElevation(), 0);
        assertEquals(8, dragged.getTranslationY(), 0);

        helper.clearView(dragged);
        // Clearing restores elevation 1 and zeroes the translation.
        assertEquals(1, dragged.getElevation(), 0);
        assertEquals(0, dragged.getTranslationX(), 0);
        helper.onDraw(canvas, list, dragged, 0, 0, 2, true);
        // The tag is gone, so the new drag lifts the view above the sibling now at 10.
        assertEquals(11, dragged.getElevation(), 0);
    }
}
