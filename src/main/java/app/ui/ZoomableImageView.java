/*
 * View that draws a bitmap cropped to its bounds with pan and zoom, supporting pinch through
 * ZoomGestureListener and one-finger drags. The initial values pass through clamp01 and
 * clampScale, and onDraw hands all three to drawCroppedBitmap. While a finger is down, the parent
 * is asked not to intercept touches.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.rallavia.gurumail.MainActivity;

public final class ZoomableImageView
extends View {
    public final Bitmap bitmap;
    public final Paint paint;
    public final ScaleGestureDetector scaleDetector;
    public boolean dragging;
    public float panX;
    public float panY;
    public float startPanX;
    public float startPanY;
    public float touchX;
    public float touchY;
    public float zoom;

    public ZoomableImageView(MainActivity activity, Bitmap bitmap, float panX, float panY, float zoom) {
        super(activity);
        // Flags 3 | 4 combine ANTI_ALIAS_FLAG, FILTER_BITMAP_FLAG and DITHER_FLAG (values 1, 2 and
        // 4), which smooths the scaled bitmap.
        this.paint = new Paint(3 | 4);
        this.bitmap = bitmap;
        this.panX = MainActivity.clamp01(panX);
        this.panY = MainActivity.clamp01(panY);
        this.zoom = MainActivity.clampScale(zoom);
        this.scaleDetector = new ScaleGestureDetector(activity, new ZoomGestureListener(this));
        this.setBackground(activity.createRoundedBackground(activity.highlightColor, 14));
        this.setFocusable(true);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect(0, 0, this.getWidth(), this.getHeight());
        MainActivity.drawCroppedBitmap(canvas, this.bitmap, rect, this.panX, this.panY, this.zoom, this.paint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // The scale detector sees every event before the switch, so it can track pinches alongside
        // panning.
        this.scaleDetector.onTouchEvent(motionEvent);
        switch (motionEvent.getActionMasked()) {
            default: {
                return true;
            }
            case 6: {
                int pointerCount;
                // Case 6 is ACTION_POINTER_UP. The drag anchor moves to the remaining pointer
                // (index 1 if pointer 0 lifted, else 0) and the current pan becomes the new start,
                // so the image does not jump.
                int pointerIndex = motionEvent.getActionIndex() == 0 ? 1 : 0;
                if (pointerIndex < (pointerCount = motionEvent.getPointerCount())) {
                    this.touchX = motionEvent.getX(pointerIndex);
                    this.touchY = motionEvent.getY(pointerIndex);
                    this.startPanX = this.panX;
                    this.startPanY = this.panY;
                }
                return true;
            }
            case 5: {
                return true;
            }
            case 3: 
            // Cases 3 and 1 are ACTION_CANCEL and ACTION_UP. Both release the parent, but only an
            // up counts as a click.
            case 1: {
                this.dragging = false;
                if (this.getParent() != null) {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (motionEvent.getActionMasked() == 1) {
                    super.performClick();
                }
                return true;
            }
            case 2: {
                // Case 2 is ACTION_MOVE, which pans only when no pinch is in progress.
                if (this.dragging || this.scaleDetector.isInProgress()) break;
                float viewWidth = this.getWidth();
                float viewHeight = this.getHeight();
                float scale = MainActivity.computeScale(this.bitmap, viewWidth, viewHeight) * this.zoom;
                float targetWidth = this.getWidth();
                float targetHeight = this.getHeight();
                float bitmapWidth = this.bitmap.getWidth();
                // Finger movement is divided by the displayed bitmap size to give a pan fraction.
                // For example, a 100 px drag right on a 1000 px wide bitmap at scale 0.5 lowers
                // panX by 0.2.
                float newPanX = this.startPanX - (motionEvent.getX() - this.touchX) / (bitmapWidth * scale);
                float bitmapHeight = this.bitmap.getHeight();
                float newPanY = this.startPanY - (motionEvent.getY() - this.touchY) / (bitmapHeight * scale);
                float currentZoom = this.zoom;
                float[] offsets = MainActivity.computeCropOffsets(this.bitmap, targetWidth, targetHeight, newPanX, newPanY, currentZoom);
                this.panX = offsets[0];
                this.panY = offsets[1];
                this.invalidate();
                break;
            }
            case 0: {
                // Case 0 is ACTION_DOWN, which records the anchor point and the starting pan for
                // the drag.
                this.touchX = motionEvent.getX();
                this.touchY = motionEvent.getY();
                this.startPanX = this.panX;
                this.startPanY = this.panY;
                if (this.getParent() == null) break;
                this.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
        }
        return true;
    }

    @Override
    public final boolean performClick() {
        super.performClick();
        return true;
    }
}
