package mail;

import android.webkit.WebView;

import com.rallavia.gurumail.MainActivity;

public final class WebViewRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final WebView webView;

    public WebViewRunnable(MainActivity activity, WebView webView, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 1:
                this.webView.requestLayout();
                return;
            default:
                // Measure again once images and fonts have settled (180 ms, 500 ms)
                this.activity.measureWebContentHeight(this.webView);
                return;
        }
    }
}
