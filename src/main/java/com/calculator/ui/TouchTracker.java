/*
 * track() is called with a two-finger event and takes a snapshot of the spans, offsets, view size
 * and finger geometry. Each later process() call works out the spans and offsets from that
 * snapshot, not from the previous move, so small errors do not build up. The results are left in
 * the package-visible fields zoomX, zoomY, offsetX and offsetY. Both methods read pointers 0 and
 * 1, so every event passed in must carry at least two.
 */
package com.calculator.ui;

import android.view.MotionEvent;

/**
 * Two-finger zoom for GraphView, in its terms: zoom is the visible span in graph units and offset
 * the graph point at the view centre. Each axis is scaled by how far the fingers' distance along it
 * has grown or shrunk since track, and the graph point that was midway between the fingers stays
 * midway between them. An axis on which the fingers start less than a third as far apart as on
 * the other is left alone, and its offset is marked fixed.
 */
class TouchTracker {

    float zoomX;
    float zoomY;
    float offsetX;
    float offsetY;
    boolean offsetXFixed;
    boolean offsetYFixed;

    private float startZoomX;
    private float startZoomY;
    private float startDistX;
    private float startDistY;
    private float anchorX;
    private float anchorY;
    private int width;
    private int height;

    void track(float zoomX, float zoomY, int width, int height, float offsetX, float offsetY,
               MotionEvent event) {
        this.zoomX = startZoomX = zoomX;
        this.zoomY = startZoomY = zoomY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;

        startDistX = Math.abs(event.getX(1) - event.getX(0));
        startDistY = Math.abs(event.getY(1) - event.getY(0));
        // Example: starting distances of 30 along x and 120 along y give 30 < 40, so x is fixed
        // and only y zooms; if both distances are zero, both axes are fixed.
        offsetXFixed = startDistX == 0 || startDistX < startDistY / 3;
        offsetYFixed = startDistY == 0 || startDistY < startDistX / 3;

        // Graph point under the fingers' midpoint; screen y grows downward.
        anchorX = offsetX + ((event.getX(0) + event.getX(1)) / 2 - width / 2f) * zoomX / width;
        anchorY = offsetY - ((event.getY(0) + event.getY(1)) / 2 - height / 2f) * zoomY / height;
    }

    /**
     * Returns true when the spans or offsets differ from the previous call.
     */
    boolean process(MotionEvent event) {
        float newZoomX = zoomX;
        float newZoomY = zoomY;
        float newOffsetX = offsetX;
        float newOffsetY = offsetY;

        // A distance under one pixel counts as one, so the span stays finite.
        if (!offsetXFixed) {
            // The span shrinks as the fingers spread: startZoomX 10 with fingers going from 100 to
            // 200 pixels apart gives 5.
            newZoomX = startZoomX * startDistX / Math.max(Math.abs(event.getX(1) - event.getX(0)), 1);
            // This is the anchor formula from track() solved for the offset, so anchorX stays
            // under the new midpoint.
            newOffsetX = anchorX - ((event.getX(0) + event.getX(1)) / 2 - width / 2f) * newZoomX / width;
        }
        if (!offsetYFixed) {
            newZoomY = startZoomY * startDistY / Math.max(Math.abs(event.getY(1) - event.getY(0)), 1);
            newOffsetY = anchorY + ((event.getY(0) + event.getY(1)) / 2 - height / 2f) * newZoomY / height;
        }

        // Exact float comparison, so any change at all reports true.
        boolean changed = newZoomX != zoomX || newZoomY != zoomY
                || newOffsetX != offsetX || newOffsetY != offsetY;
        zoomX = newZoomX;
        zoomY = newZoomY;
        offsetX = newOffsetX;
        offsetY = newOffsetY;
        return changed;
    }
}
