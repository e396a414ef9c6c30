/*
 * Extends the library's subsampling image view with a vertical pan limit. After the library has
 * handled each touch event, the image is moved back vertically so it keeps covering the area above
 * a bottom bar, as long as the scaled image is at least that tall. It also exposes where the
 * source origin lies in view coordinates and which orientation is applied.
 */
package com.obretia.ride_allinone.view.davemorrissey;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The library's view with the app's changes for ImageCropActivity: a vertical pan limit (the
 * image keeps covering the view above a bottom bar of that height), the translation of the image
 * and the rotation applied to it.
 */
public class SubsamplingScaleImageView extends com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView {
    /**
     * Bar height in px; 0, the default, turns the correction off.
     */
    private int verticalPanLimit;

    public SubsamplingScaleImageView(Context context) {
        super(context);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Height in px of the bar at the bottom that the image must not leave uncovered above it.
     */
    public void setVerticalPanLimit(int limit) {
        verticalPanLimit = limit;
    }

    public float getTranslationHorizontal() {
        // The view x coordinate of source pixel (0,0), recomputed from the current scale and
        // position on each call.
        return sourceToViewCoord(0, 0).x;
    }

    public float getTranslationVertical() {
        // The view y coordinate of source pixel (0,0). keepCropAreaCovered uses it as the image's
        // top edge.
        return sourceToViewCoord(0, 0).y;
    }

    /**
     * The rotation (0, 90, 180, 270) applied to the source image.
     */
    public int getRequiredRotation() {
        return getAppliedOrientation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        // The correction needs a loaded image and a set limit, so it is skipped until isReady and
        // when the limit is 0.
        if (verticalPanLimit > 0 && isReady()) {
            keepCropAreaCovered();
        }
        return handled;
    }

    /**
     * Moves the image back so that, where it is large enough, it covers the view above the bar.
     */
    private void keepCropAreaCovered() {
        // At 90 or 270 degrees the source width is the dimension that runs vertically on screen.
        boolean rotated = getRequiredRotation() == 90 || getRequiredRotation() == 270;
        float scale = getScale();
        float imageHeight = (rotated ? getSWidth() : getSHeight()) * scale;
        float areaHeight = getHeight() - verticalPanLimit;
        // An image shorter than the area cannot cover it, so it stays where the library put it.
        if (imageHeight < areaHeight) return;
        float top = getTranslationVertical();
        // A positive top means a gap above the image, so the image moves up by top; otherwise the
        // gap below is the area height minus the image's bottom edge. For example, with area 1000,
        // image 1200 and top -300, the bottom is at 900, so the shift is 100 and the image moves
        // down 100 px.
        float shift = top > 0 ? -top : Math.max(0, areaHeight - (top + imageHeight));
        if (shift != 0) {
            PointF center = getCenter();
            if (center != null) {
                // getCenter is in source coordinates, so the shift in view pixels is divided by
                // the scale. Lowering the centre's y moves the image down on screen.
                setScaleAndCenter(scale, new PointF(center.x, center.y - shift / scale));
            }
        }
    }
}
