/*
 * When the dialog is dismissed, recycles the bitmap unless keepBitmap[0] is true or the bitmap is
 * already recycled, then reopens the customize menu. The one-element array lets other code change
 * the flag after this listener is built.
 */
package app.ui;

import android.graphics.Bitmap;

import com.rallavia.gurumail.MainActivity;


public final class DismissRecycleListener implements android.content.DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final boolean[] keepBitmap;
    public final Bitmap bitmap;

    public DismissRecycleListener(MainActivity activity, boolean[] keepBitmap, Bitmap bitmap) {
        this.activity = activity;
        this.keepBitmap = keepBitmap;
        this.bitmap = bitmap;
    }

    @Override
    public final void onDismiss(android.content.DialogInterface dialog) {
        MainActivity activity = this.activity;
        if (!keepBitmap[0] && !bitmap.isRecycled()) bitmap.recycle();
        activity.showCustomizeMenu();
    }
}
