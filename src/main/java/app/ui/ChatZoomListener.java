/*
 * Pinch-zoom handler for a view. Each scale step multiplies a shared zoom factor, clamps it and
 * rescales the view's text. The end of the gesture saves the factor under chat_zoom and refreshes
 * web views. The factor lives in a one-element array, so the code that created this listener sees
 * the same updated value.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.rallavia.gurumail.MainActivity;


public final class ChatZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final MainActivity activity;
    public final float[] scale;
    public final SharedPreferences prefs;
    public final View view;

    public ChatZoomListener(MainActivity mainActivity, float[] scale, View view, SharedPreferences sharedPreferences) {
        this.activity = mainActivity;
        this.scale = scale;
        this.view = view;
        this.prefs = sharedPreferences;
    }

    @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
    public final boolean onScale(ScaleGestureDetector detector) {
        float[] scale = this.scale;
        // Clamped to the range 0.85 to 1.8. For example, 1.6 times a gesture factor of 1.25 gives
        // 2.0, which is stored as 1.8.
        scale[0] = Math.max(0.85f, Math.min(1.8f, scale[0] * detector.getScaleFactor()));
        MainActivity mainActivity = this.activity;
        View view = this.view;
        // captureTextSizes runs before scaleTextSizes on every step. scaleTextSizes receives the
        // accumulated factor, not the per-step change.
        mainActivity.captureTextSizes(view);
        mainActivity.scaleTextSizes(view, scale[0]);
        return true;
    }

    @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true accepts the gesture so that onScale events follow.
        return true;
    }

    @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
    public final void onScaleEnd(ScaleGestureDetector detector) {
        // Saved once per gesture rather than on each step; apply() writes in the background
        // without blocking the UI thread.
        this.prefs.edit().putFloat("chat_zoom", this.scale[0]).apply();
        this.activity.refreshWebViews(this.view);
    }
}
