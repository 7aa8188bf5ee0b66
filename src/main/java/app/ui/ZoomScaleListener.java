/*
 * Turns a pinch gesture into zoom on a ZoomableImageView. It updates the view's scale and offsets
 * so the point under the fingers stays fixed, and sets dragging while a scale gesture is in
 * progress.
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
        // base is the fit-to-view factor. Effective zoom is base times the user scale, and only
        // the user scale is clamped and stored.
        float base = MainActivity.computeScaleFactor(view.bitmap, view.getWidth(), view.getHeight());
        float oldZoom = view.scale;
        float currentZoom = base * oldZoom;
        float newZoom = MainActivity.clampScale(detector.getScaleFactor() * oldZoom);
        float newZoom2 = base * newZoom;
        // A zero or negative effective zoom would make the reciprocals below divide by zero, so
        // such an event is ignored.
        if (currentZoom <= 0.0f || newZoom2 <= 0.0f) {
            return true;
        }
        float centerX = view.getWidth() / 2.0f;
        float centerY = view.getHeight() / 2.0f;
        // Keep the focus point fixed while zooming
        float factor = (1.0f / currentZoom) - (1.0f / newZoom2);
        float pivotX = ((detector.getFocusX() - centerX) * factor) / view.bitmap.getWidth() + view.offsetX;
        float pivotY = ((detector.getFocusY() - centerY) * factor) / view.bitmap.getHeight() + view.offsetY;
        // computeCropPivot gets the raw pivot and the new scale and returns the offsets that are
        // stored.
        float[] crop = MainActivity.computeCropPivot(view.bitmap, view.getWidth(), view.getHeight(), pivotX, pivotY, newZoom);
        view.offsetX = crop[0];
        view.offsetY = crop[1];
        view.scale = newZoom;
        view.invalidate();
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        // Flagged for the length of the pinch, and cleared in onScaleEnd.
        this.imageView.dragging = true;
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        this.imageView.dragging = false;
    }
}
