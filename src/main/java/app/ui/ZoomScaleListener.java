/*
 * Handles pinch gestures for a zoomable image view: each scale step multiplies the view's zoom by
 * the detector's factor, clamps it, moves the pan so the pinch focus stays put, and redraws, while
 * gesture begin and end toggle the view's dragging flag.
 */
package app.ui;

import android.view.ScaleGestureDetector;

import com.rallavia.gurumail.MainActivity;

public final class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final ZoomableImageView imageView;
    public ZoomScaleListener(ZoomableImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        ZoomableImageView view = this.imageView;
        float base = MainActivity.computeScale(view.bitmap, view.getWidth(), view.getHeight());
        float oldZoom = view.zoom;
        float currentZoom = base * oldZoom;
        float newZoom = MainActivity.clampScale(detector.getScaleFactor() * oldZoom);
        float newZoom2 = base * newZoom;
        // The reciprocals below would divide by zero, so the step is skipped but still reported as
        // handled.
        if (currentZoom <= 0.0f || newZoom2 <= 0.0f) {
            return true;
        }
        float centerX = view.getWidth() / 2.0f;
        float centerY = view.getHeight() / 2.0f;
        // Keep the focus point fixed while zooming
        float factor = (1.0f / currentZoom) - (1.0f / newZoom2);
        // Example: base 1, zoom 1 to 2, focus 100 px right of center gives factor 0.5, a 50
        // bitmap-pixel shift, so panX rises 0.05 for a 1000-pixel-wide bitmap.
        float pivotX = ((detector.getFocusX() - centerX) * factor) / view.bitmap.getWidth() + view.panX;
        float pivotY = ((detector.getFocusY() - centerY) * factor) / view.bitmap.getHeight() + view.panY;
        float[] crop = MainActivity.computeCropOffsets(view.bitmap, view.getWidth(), view.getHeight(), pivotX, pivotY, newZoom);
        view.panX = crop[0];
        view.panY = crop[1];
        view.zoom = newZoom;
        view.invalidate();
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        // Stays true until onScaleEnd.
        this.imageView.dragging = true;
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        this.imageView.dragging = false;
    }
}
