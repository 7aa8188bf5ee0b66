/*
 * Resizes a WebView to fit its HTML using the height string returned by a JavaScript evaluation,
 * and falls back to the WebView's own content height when that value is unusable.
 */
package app.ui;

import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.rallavia.gurumail.MainActivity;

/** JavaScript callback reporting the HTML height. */
public final class WebHeightCallback implements ValueCallback {
    public final MainActivity activity;
    public final WebView webView;

    public WebHeightCallback(MainActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public final void onReceiveValue(Object raw) {
        String value = (String) raw;

        MainActivity activity = this.activity;
        WebView webView = this.webView;
        // A WebView with no parent is skipped.
        if (webView.getParent() != null) {
            int desiredHeight = 0;

            try {
                // The value is rounded up; a parse error, such as a non-numeric result, leaves 0
                // and selects the fallback.
                desiredHeight = Double.valueOf(Math.ceil(Double.parseDouble(value))).intValue();
            } catch (Exception e) {
                // ignore
            }

            int height;
            if (desiredHeight > 0) {
                // Example: a value of 812.4 at scale 2.0 rounds up to 813, which gives 1626
                // pixels.
                height = (int) Math.ceil((double) (webView.getScale() * desiredHeight));
            } else {
                int minHeight = activity.dpToPx(1);
                int contentHeight = webView.getContentHeight();
                int scaledHeight = (int) Math.ceil((double) (webView.getScale() * (float) contentHeight));

                // The fallback height is never below 1 dp.
                height = Math.max(minHeight, scaledHeight);
            }

            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            // Layout params change only when the height differs, which avoids needless re-layout.
            if (layoutParams != null && layoutParams.height != height) {
                layoutParams.height = height;
                webView.setLayoutParams(layoutParams);
            }
        }
    }
}
