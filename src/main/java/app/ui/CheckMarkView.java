/*
 * Draws a round selection marker centred in the view with a 14 dp radius. When the flag given at
 * construction is set, it paints a filled badge-coloured disc with a white tick; otherwise it
 * paints an accent-coloured ring. The paint and path are created once and reused on every draw, so
 * onDraw allocates nothing.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.rallavia.gurumail.MainActivity;


public final class CheckMarkView extends View {

    public final boolean checked;
    public final Path path;
    public final Paint paint;
    public final MainActivity activity;

    public CheckMarkView(MainActivity activity, MainActivity context, boolean checked) {
        super(context);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which keeps the circle and tick edges smooth.
        this.paint = new Paint(1);
        this.path = new Path();
        this.activity = activity;
        this.checked = checked;
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() / 2.0f;
        float height = getHeight() / 2.0f;
        MainActivity mainActivity = this.activity;
        float dpToPx = mainActivity.dpToPx(14);
        boolean isChecked = this.checked;
        Paint paint = this.paint;
        if (isChecked) {
            // filled circle with a white tick
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mainActivity.badgeColor);
            canvas.drawCircle(width, height, dpToPx, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(-1);
            paint.setStrokeWidth(mainActivity.dpToPx(2));
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // The path is kept between draws, so it must be reset first. With radius r, the tick
            // runs from (cx-0.48r, cy) down to (cx-0.12r, cy+0.34r) and then up to (cx+0.53r,
            // cy-0.38r). Canvas y grows downward, so the middle point is the low corner of the
            // tick.
            Path path = this.path;
            path.reset();
            path.moveTo(width - (dpToPx * 0.48f), height);
            path.lineTo(width - (dpToPx * 0.12f), height + (dpToPx * 0.34f));
            path.lineTo((dpToPx * 0.53f) + width, height - (dpToPx * 0.38f));
            canvas.drawPath(path, paint);
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(mainActivity.accentColor6);
        paint.setStrokeWidth(mainActivity.dpToPx(2));
        // A stroke is centred on its path, so a 2 dp ring drawn at radius r minus 1 dp has its
        // outer edge at r, the same size as the filled disc.
        canvas.drawCircle(width, height, dpToPx - mainActivity.dpToPx(1), paint);
    }
}
