/*
 * Drawable that paints a bitmap into its bounds using a fixed scale and offset, handing the
 * cropping math to MainActivity.drawCroppedBitmap. Alpha and color-filter changes are stored on
 * its own Paint and each one triggers a redraw.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.rallavia.gurumail.MainActivity;

public final class ScaledBitmapDrawable extends Drawable {
    public final Bitmap bitmap;
    public final float scale;
    public final float offsetX;
    public final float offsetY;
    public final Paint paint;

    public ScaledBitmapDrawable(Bitmap bitmap, float scale, float offsetX, float offsetY) {
        // Flag value 7 combines anti-aliasing, bitmap filtering and dithering, which smooths the
        // scaled output.
        Paint paint = new Paint(7);
        this.paint = paint;
        this.bitmap = bitmap;
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect bounds = getBounds();
        MainActivity.drawCroppedBitmap(canvas, this.bitmap, bounds, this.scale, this.offsetX, this.offsetY, this.paint);
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT. It tells the framework the drawable may contain partly
        // transparent pixels.
        return -3;
    }

    @Override
    public final void setAlpha(int i) {
        this.paint.setAlpha(i);
        invalidateSelf();
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
