/*
 * Draws a RecyclerView item being dragged by moving it with translation; ElevationImpl also lifts
 * it above its siblings while it is active. ElevationImpl reuses TranslationImpl for the movement
 * and the reset, and does its own elevation step before calling up: onDraw lifts the view once and
 * records the old elevation in a view tag, and clearView puts that elevation back and removes the
 * tag. The tag is the only state kept, so one helper can serve any number of views.
 */
package android.support.v7.widget.helper;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.recyclerview.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder for the two ItemTouchUIUtil implementations; it has no members of its own.
 */
class DragElevation {

    /**
     * Default drag behaviour: moves the view by translation and resets it on clear. The other two
     * hooks do nothing.
     */
    static class TranslationImpl
            implements ItemTouchUIUtil {

        public void onDraw(Canvas canvas, RecyclerView recyclerview, View view, float dx, float dy, int state, boolean active) {
            // dx and dy are absolute offsets from the laid-out position, so each call replaces the
            // previous translation rather than adding to it.
            view.setTranslationX(dx);
            view.setTranslationY(dy);
        }

        public void onDrawOver(Canvas canvas, RecyclerView recyclerview, View view, float dx, float dy, int state, boolean active) {
        }

        public void clearView(View view) {
            view.setTranslationX(0.0F);
            view.setTranslationY(0.0F);
        }

        public void onSelected(View view) {
        }
    }

    /**
     * Adds lifting on top of TranslationImpl; each overridden hook does its elevation step first
     * and then calls the superclass.
     */
    static class ElevationImpl extends TranslationImpl {

        // Highest elevation among the children other than the given view
        private float findMaxElevation(RecyclerView recyclerview, View view) {
            // Children are compared by identity, so the dragged view is skipped. With no other
            // children the result is 0.
            int childCount = recyclerview.getChildCount();
            float maxElevation = 0.0F;
            for (int i = 0; i < childCount; i++) {
                View child = recyclerview.getChildAt(i);
                if (child != view) {
                    float elevation = ViewCompat.getElevation(child);
                    if (elevation > maxElevation) {
                        maxElevation = elevation;
                    }
                }
            }

            return maxElevation;
        }

        public void onDraw(Canvas canvas, RecyclerView recyclerview, View view, float dx, float dy, int state, boolean active) {
            // Raise the active view above its siblings once, remembering its previous elevation in a tag
            if (active && view.getTag(R.id.item_touch_helper_previous_elevation) == null) {
                // Boxed as a Float so that the instanceof Float check in the reset path matches.
                Object previousElevation = ViewCompat.getElevation(view);
                // One above the highest sibling, so the dragged view draws on top. For example,
                // siblings at 2 and 4 give 5.
                ViewCompat.setElevation(view, 1.0F + findMaxElevation(recyclerview, view));
                // The tag is set only after the raise, and while it is present later frames of the
                // same drag skip the raise, even if a sibling's elevation changes meanwhile.
                view.setTag(R.id.item_touch_helper_previous_elevation, previousElevation);
            }
            // Translation is applied on every frame, whether or not the view is active.
            super.onDraw(canvas, recyclerview, view, dx, dy, state, active);
        }

        public void clearView(View view) {
            // Restore the elevation remembered when the view was raised
            Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
            if (tag != null && (tag instanceof Float)) {
                ViewCompat.setElevation(view, ((Float) tag).floatValue());
            }
            // Clearing the tag lets the next drag raise the view again, because the raise only
            // happens while the tag is null.
            view.setTag(R.id.item_touch_helper_previous_elevation, null);
            // Translation is reset only after the elevation has been restored.
            super.clearView(view);
        }
    }

}
