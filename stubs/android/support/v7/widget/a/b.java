// Stand-in for the support library's obfuscated ItemTouchUIUtil that android/support/v7/widget/a/c.java implements.
package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The drag drawing hooks of a touch helper: a and b with a canvas draw under and over the list,
 * a(View) clears a view and b(View) marks it selected.
 */
public interface b {

    void a(Canvas canvas, RecyclerView recyclerview, View view, float dx, float dy, int state, boolean active);

    void b(Canvas canvas, RecyclerView recyclerview, View view, float dx, float dy, int state, boolean active);

    void a(View view);

    void b(View view);
}
