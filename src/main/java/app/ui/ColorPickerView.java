/*
 * Lets the user pick a color with a saturation/value square drawn above a hue bar, both sized from
 * getTrackSize. The hsv array is the single source of state. onDraw paints the square and markers
 * from it. onTouchEvent rewrites it from the touch point, recomputes color, redraws, and pushes
 * the result into the optional callback's preview, hex field and selected-color slot.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.mail.worker.MailSyncTask;

import com.rallavia.gurumail.MainActivity;

import java.util.Locale;

/** Square + hue color picker built on Android's Color/HSV conversions. */
public final class ColorPickerView extends View
{
    public final MainActivity activity;
    /**
     * When null, touches update only this view.
     */
    public MailSyncTask callback;
    public int color;
    /**
     * Pixel height of the hue bar (25dp) and of the gap (15dp) between square and bar.
     */
    public final int barHeight;
    public final int gap;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    public final float[] hsv = new float[3];

    public ColorPickerView(MainActivity mainActivity, int initialColor)
    {
        super(mainActivity);
        activity = mainActivity;
        barHeight = mainActivity.dpToPx(25);
        gap = mainActivity.dpToPx(15);
        color = initialColor;
        Color.colorToHSV(initialColor, hsv);
        invalidate();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public final float getTrackSize()
    {
        // Side of the square is the smaller of width minus 4dp and height minus bar, gap and 4dp,
        // never below 1 so the touch math never divides by zero; at 3 px per dp on a 300x400 view
        // it is min(288, 400-75-45-12) = 268.
        return Math.max(1, Math.min(getWidth() - activity.dpToPx(4), getHeight() - barHeight - gap - activity.dpToPx(4)));
    }

    @Override
    public final void onDraw(Canvas c)
    {
        super.onDraw(c);
        float size = getTrackSize();
        float left = (getWidth() - size) / 2f;
        float top = activity.dpToPx(2);
        float r = left + size;
        float b = top + size;
        rect.set(left, top, r, b);
        paint.setShader(null);
        // The square is three layers: the pure hue at full saturation and value, a left-to-right
        // white fade for saturation, then a top-to-bottom fade to black for value.
        paint.setColor(Color.HSVToColor(new float[] { hsv[0], 1, 1 }));
        c.drawRoundRect(rect, activity.dpToPx(5), activity.dpToPx(5), paint);
        paint.setShader(new LinearGradient(left, top, r, top, 0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP));
        c.drawRoundRect(rect, activity.dpToPx(5), activity.dpToPx(5), paint);
        paint.setShader(null);
        paint.setShader(new LinearGradient(left, top, left, b, 0x00000000, 0xff000000, Shader.TileMode.CLAMP));
        c.drawRoundRect(rect, activity.dpToPx(5), activity.dpToPx(5), paint);
        paint.setShader(null);
        // Saturation maps left to right and value top to bottom, so s=0.5, v=1 on a 268px square
        // puts the marker halfway across the top edge.
        float x = left + hsv[1] * size,
              y = top + (1 - hsv[2]) * size;
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(activity.dpToPx(3));
        c.drawCircle(x, y, activity.dpToPx(9), paint);
        paint.setColor(0xff000000);
        paint.setStrokeWidth(activity.dpToPx(1));
        c.drawCircle(x, y, activity.dpToPx(11), paint);
        paint.setStyle(Paint.Style.FILL);
        top = b + gap;
        rect.set(left, top, r, top + barHeight);
        // Seven evenly spaced stops run red, yellow, green, cyan, blue, magenta and back to red,
        // matching hue 0 to 360.
        paint.setShader(new LinearGradient(left, top, r, top, new int[] { 0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xffff00ff, 0xffff0000 }, null, Shader.TileMode.CLAMP));
        c.drawRoundRect(rect, barHeight / 2f, barHeight / 2f, paint);
        paint.setShader(null);
        // Hue 180 places the marker at the middle of the bar.
        x = left + hsv[0] / 360f * size;
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(activity.dpToPx(3));
        c.drawCircle(x, top + barHeight / 2f, barHeight * .42f, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e)
    {
        // Other actions change nothing but still return true, so the view keeps receiving the
        // gesture.
        if (e.getAction() != MotionEvent.ACTION_DOWN && e.getAction() != MotionEvent.ACTION_MOVE && e.getAction() != MotionEvent.ACTION_UP)
        {
            return true;
        }
        float size = getTrackSize();
        float left = (getWidth() - size) / 2f,
              top = activity.dpToPx(2);
        // Touches above this line go to the saturation/value square, below it to the hue bar
        float limit = top + size + gap;
        float fraction = Math.max(0, Math.min(1, (e.getX() - left) / size));
        // Because the limit includes the gap, a touch inside the gap still edits the square and
        // clamps to its bottom edge, giving value 0.
        if (e.getY() <= limit)
        {
            hsv[1] = fraction;
            hsv[2] = 1 - Math.max(0, Math.min(1, (e.getY() - top) / size));
        }
        else
        {
            hsv[0] = fraction * 360;
        }
        color = Color.HSVToColor(hsv);
        invalidate();
        MailSyncTask listener = callback;
        if (listener != null)
        {
            int picked = color;
            MainActivity owner = (MainActivity) listener.activity;
            int[] selectedColor = (int[]) listener.selectedColor;
            TextView preview = (TextView) listener.preview;
            boolean[] updating = (boolean[]) listener.updating;
            EditText hexInput = (EditText) listener.hexInput;
            selectedColor[0] = picked;
            // Masking drops the alpha byte, so 0xff3366cc becomes "#3366CC".
            String hex = String.format(Locale.ROOT, "#%06X", 0xffffff & picked);
            preview.setText(hex);
            preview.setTextColor(MainActivity.contrastTextColor(picked));
            preview.setBackground(owner.createRoundedBackground(picked, 10));
            // updating[0] is raised while the hex field is set, so code that checks the same flag
            // can tell the text change came from here rather than from typing.
            if (!updating[0])
            {
                updating[0] = true;
                hexInput.setText(hex);
                hexInput.setSelection(hexInput.length());
                updating[0] = false;
            }
        }
        return true;
    }
}
