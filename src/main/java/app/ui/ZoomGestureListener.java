/*
 * Handles pinch-zoom on a ZoomableImageView. The dragging flag is set for the length of a gesture.
 * On each scale step it clamps the new zoom and shifts the pan so the point under the fingers
 * stays fixed. The pan is then clamped to crop bounds before redrawing.
 */
package app.ui;

import android.view.ScaleGestureDetector;

import com.rallavia.gurumail.MainActivity;

public final class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final ZoomableImageView zoomView;

    public ZoomGestureListener(ZoomableImageView view) { this.zoomView = view; }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true accepts the gesture, so onScale calls follow until onScaleEnd clears the
        // flag.
        zoomView.dragging = true;
        return true;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        ZoomableImageView view = zoomView;
        float width = view.getWidth();
        float height = view.getHeight();
        float zoom = view.zoom;
        // scale is the base fit scale of the bitmap in the view, so the displayed factor is zoom
        // times scale.
        float scale = MainActivity.computeScale(view.bitmap, view.getWidth(), view.getHeight());
        float oldFactor = zoom * scale;
        // The detector's factor is incremental (see the true return below), so it multiplies the
        // current zoom before clamping.
        float factor = MainActivity.clampScale(zoom * detector.getScaleFactor());
        float newFactor = scale * factor;
        // This guard protects the divisions by oldFactor and newFactor; a non-positive factor
        // skips the update.
        if (oldFactor > 0.0f && newFactor > 0.0f) {
            float centerX = width / 2.0F;
            float centerY = height / 2.0F;
            // keep the point under the gesture focus fixed while zooming
            float scaleDifference = 1.0F / oldFactor - 1.0F / newFactor;
            // Pan is in bitmap-normalized units. For example, a focus 100px right of centre going
            // from factor 1 to 2 gives a difference of 0.5, so panX grows by 50 divided by the
            // bitmap width.
            float panX = (view.panX
                    + (detector.getFocusX() - centerX) * scaleDifference / view.bitmap.getWidth());
            float panY = (view.panY
                    + (detector.getFocusY() - centerY) * scaleDifference / view.bitmap.getHeight());

            // The proposed pan is clamped for the new factor, and the result comes back as [x, y].
            float[] pan = MainActivity.computeCropOffsets(view.bitmap, view.getWidth(),
                    view.getHeight(), panX, panY, factor);
            view.panX = pan[0];
            view.panY = pan[1];
            view.zoom = factor;
            view.invalidate();
        }
        // Returning true makes the detector measure the next factor from this event, keeping the
        // steps incremental.
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        zoomView.dragging = false;
    }
}
