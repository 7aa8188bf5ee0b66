/*
 * Handles touches with a target whose type depends on mode: a ScaleGestureDetector for mode 0 and
 * a LinearLayout for any other mode; a target of the wrong type throws ClassCastException at the
 * cast.
 */
package app.ui;

import android.content.ClipData;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;

/** Forwards touches to a scale gesture detector, or starts dragging a quick-reply view. */
public final class TouchHandler implements View.OnTouchListener
{
    public final int mode;
    public final Object target;

    public TouchHandler(Object obj, int mode)
    {
        super();
        this.mode = mode;
        target = obj;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e)
    {
        switch (mode) {
            case 0:
                ScaleGestureDetector detector = ((ScaleGestureDetector) target);
                detector.onTouchEvent(e);
                // Returning isInProgress consumes events only while a pinch is under way, so other
                // touches stay available to the view's own handling.
                return detector.isInProgress();
            default:
                LinearLayout layout = ((LinearLayout) target);
                // Only ACTION_DOWN starts a drag, with the layout as both shadow and local state
                // and an empty clip; other actions return false without touching the layout.
                return  e.getAction() == MotionEvent.ACTION_DOWN && layout.startDragAndDrop(ClipData.newPlainText("quick-reply", ""),
                        new View.DragShadowBuilder(layout), layout, 0);
        }
    }
}
