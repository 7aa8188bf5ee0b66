/*
 * Custom view that draws a selection circle centred in its bounds: a filled badge-colour disc with
 * a white check mark when checked, or a 2dp secondary-colour ring when not.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.rallavia.gurumail.MainActivity;


public final class CheckCircleView extends View {
    public final MainActivity activity;
    public final boolean checked;
    public final Paint paint;
    public final Path path;

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = this.getWidth() / 2f;
        float centerY = this.getHeight() / 2f;
        MainActivity mainActivity = activity;
        // The radius is a fixed 14dp whatever the view's size, so the view needs at least 28dp
        // each way to show the full circle.
        float radius = mainActivity.dpToPx(14);
        if(checked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mainActivity.badgeColor);
            canvas.drawCircle(centerX, centerY, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(-1);
            paint.setStrokeWidth(mainActivity.dpToPx(2));
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // The Path field is reused on every draw, so it is reset to drop the previous check
            // mark's segments.
            path.reset();
            // Check points are fractions of the radius; with a 28px radius the stroke starts about
            // 13.4px left of centre.
            path.moveTo(centerX - radius * 0.48f, centerY);
            path.lineTo(centerX - radius * 0.12f, centerY + 0.34f * radius);
            path.lineTo(centerX + 0.53f * radius, centerY - 0.38f * radius);
            canvas.drawPath(path, paint);
        }
        else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(mainActivity.secondaryTextColor);
            paint.setStrokeWidth(mainActivity.dpToPx(2));
            // Shrinking the radius by 1dp keeps the 2dp stroke, which straddles the circle, inside
            // the same 14dp outline.
            canvas.drawCircle(centerX, centerY, radius - mainActivity.dpToPx(1), paint);
        }
    }

    public CheckCircleView(MainActivity activity, MainActivity context, boolean checked) {
        super(context);
        this.path = new Path();
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, smoothing the circle and check edges.
        this.paint = new Paint(1);
        this.activity = activity;
        this.checked = checked;
    }
}
