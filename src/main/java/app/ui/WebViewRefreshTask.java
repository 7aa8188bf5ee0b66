/*
 * Runnable that MessageWebViewClient posts after a page finishes. It asks the owning client's
 * activity to measure the WebView's content height again. Both branches do the same work, and the
 * client posts mode 0 at 180 ms and mode 1 at 600 ms.
 */
package app.ui;

import android.webkit.WebView;

import com.rallavia.gurumail.MainActivity;


public final class WebViewRefreshTask
implements Runnable {
    public final int mode;
    public final MessageWebViewClient owner;
    public final WebView view;

    public WebViewRefreshTask(MessageWebViewClient messageWebViewClient, WebView webView, int mode) {
        this.mode = mode;
        this.owner = messageWebViewClient;
        this.view = webView;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        WebView webView = this.view;
        MessageWebViewClient messageWebViewClient = this.owner;
        switch (mode) {
            case 0: {
                MainActivity mainActivity = messageWebViewClient.activity;
                mainActivity.measureWebContentHeight(webView);
                break;
            }
            default: {
                MainActivity mainActivity = messageWebViewClient.activity;
                mainActivity.measureWebContentHeight(webView);
                break;
            }
        }
    }
}
