/*
 * Holds a zoom level, an x/y position copied out of a PointF, and an integer index as a
 * Serializable value.
 */
package app.geometry;

import android.graphics.PointF;

import java.io.Serializable;

public class ZoomPoint implements Serializable {
    private float x;
    private float y;
    private float zoom;
    private int index;

    public ZoomPoint(float zoom, PointF p, int index) {
        this.zoom = zoom;
        this.x = p.x;
        this.y = p.y;
        this.index = index;
    }

    /**
     * Builds a new PointF on each call, so changes a caller makes to it never reach the stored
     * coordinates.
     */
    public PointF getPoint() {
        return new PointF(x, y);
    }

    public int getIndex() {
        return index;
    }

    public float getZoom() {
        return zoom;
    }
}
