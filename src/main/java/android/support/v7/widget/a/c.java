package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v4.i.r;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class c {

    /**
     * Default drag behaviour: moves the view by translation and resets it on clear. The other two
     * hooks do nothing.
     */
    static class b
            implements android.support.v7.widget.a.b {

        public void a(Canvas canvas, RecyclerView recyclerview, View view, float dx, float dy, int state, boolean active) {
            view.setTranslationX(dx);
            view.setTranslationY(dy);
        }

        public void b(Canvas canvas, RecyclerView recyclerview, View view, float dx, float dy, int state, boolean active) {
        }

        public void a(View view) {
            view.setTranslationX(0.0F);
            view.setTranslationY(0.0F);
        }

        public void b(View view) {
        }
    }

    static class a extends b {

        // Highest elevation among the children other than the given view
        private float a(RecyclerView recyclerview, View view) {
            // Children are compared by identity, so the dragged view is skipped. With no other
            // children the result is 0.
            int childCount = recyclerview.getChildCount();
            float maxElevation = 0.0F;
            for (int i = 0; i < childCount; i++) {
                View child = recyclerview.getChildAt(i);
                if (child != view) {
                    float elevation = r.k(child);
                    if (elevation > maxElevation) {
                        maxElevation = elevation;
                    }
                }
            }

            return maxElevation;
        }

        public void a(Canvas canvas, RecyclerView recyclerview, View view, float dx, float dy, int state, boolean active) {
            // Raise the active view above its siblings once, remembering its previous elevation in a tag
            if (active && view.getTag(android.support.v7.e.a.id.item_touch_helper_previous_elevation) == null) {
                // Boxed as a Float so that the instanceof Float check in the reset path matches.
                Object previousElevation = r.k(view);
                // One above the highest sibling, so the dragged view draws on top. For example,
                // siblings at 2 and 4 give 5.
                r.a(view, 1.0F + a(recyclerview, view));
                view.setTag(android.support.v7.e.a.id.item_touch_helper_previous_elevation, previousElevation);
            }
            super.a(canvas, recyclerview, view, dx, dy, state, active);
        }

        public void a(View view) {
            // Restore the elevation remembered when the view was raised
            Object tag = view.getTag(android.support.v7.e.a.id.item_touch_helper_previous_elevation);
            if (tag != null && (tag instanceof Float)) {
                r.a(view, ((Float) tag).floatValue());
            }
            // Clearing the tag lets the next drag raise the view again, because the raise only
            // happens while the tag is null.
            view.setTag(android.support.v7.e.a.id.item_touch_helper_previous_elevation, null);
            super.a(view);
        }
    }

}
