/*
 * Runnable that holds an activity and a WebView and asks the activity to measure the view's
 * content height. Every kind value, 0 to 2 or any other, makes the same measureWebContentHeight
 * call, so kind has no effect on the outcome.
 */
package app.ui;

import android.webkit.WebView;

import com.rallavia.gurumail.MainActivity;

public final class WebViewRefreshRunnable implements Runnable {
	public final int kind;
    public final MainActivity activity;
    public final WebView view;

    public WebViewRefreshRunnable(MainActivity a, WebView v, int n) {
		this.kind = n;
        this.activity = a;
        this.view = v;
    }

    @Override
    public final void run() {
		MainActivity mainActivity = activity;
		WebView that = view;
        switch (this.kind) {
			case 0:
              mainActivity.measureWebContentHeight(that);
              break;
            case 1:
              mainActivity.measureWebContentHeight(that);
              break;
            case 2:mainActivity.measureWebContentHeight(that);
              break;
		    default:mainActivity.measureWebContentHeight(that);}
    }
}
