/*
 * Turns raw touch events into listener calls: one-finger down, drag and up, plus two-finger down
 * and move, while a VelocityTracker follows the one-finger movement. The dragging flag marks a
 * two-finger gesture shrinking to one finger, so the next one-finger move restarts the drag with
 * onDown at the current point instead of jumping from the old one.
 */
package com.calculator.ui;

import android.view.MotionEvent;
import android.view.VelocityTracker;

class GestureTracker {

    /**
     * Package-visible so callers can read the velocity computed on ACTION_UP.
     */
    VelocityTracker velocityTracker = VelocityTracker.obtain();

    private boolean dragging;

    private GestureListener listener;

    GestureTracker(GestureListener listener) {
        this.listener = listener;
    }

    boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float x0 = event.getX(0), y0 = event.getY(0);
        int pointerCount = event.getPointerCount();

        switch (action) {

            // The count includes the pointer that just landed, so 2 means the second finger
            // arrived; further fingers are ignored.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (pointerCount == 2)
                    listener.onPointerDown(event);
                break;

            // The lifting pointer is still counted here, so 2 means one finger is left.
            case MotionEvent.ACTION_POINTER_UP:
                if (pointerCount == 2)
                    dragging = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (pointerCount == 1) {
                    if (dragging) {
                        velocityTracker.clear();
                        listener.onDown(x0, y0);
                        dragging = false;
                    }

                    velocityTracker.addMovement(event);
                    listener.onDrag(x0, y0);
                } else if (pointerCount == 2)
                    listener.onPointerMove(event);
                break;

            case MotionEvent.ACTION_DOWN:
                dragging = false;
                velocityTracker.clear();
                velocityTracker.addMovement(event);
                listener.onDown(x0, y0);
                break;

            case MotionEvent.ACTION_UP:
                velocityTracker.addMovement(event);
                // A unit of 1000 gives velocities in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                listener.onUp(x0, y0);
                break;
        }

        // Every event is reported as consumed.
        return true;
    }

    interface GestureListener {
        void onDrag(float x0, float y0);

        void onDown(float x0, float y0);

        void onUp(float x0, float y0);

        void onPointerDown(MotionEvent event);

        void onPointerMove(MotionEvent event);
    }
}
