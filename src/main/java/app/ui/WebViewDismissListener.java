/*
 * Stops any loading and destroys the WebView when its dialog is dismissed, so the view must not be
 * used after that.
 */
package app.ui;

import android.content.DialogInterface;
import android.webkit.WebView;

public final class WebViewDismissListener implements DialogInterface.OnDismissListener {
	public final WebView webView;

	public WebViewDismissListener(WebView webView) {
		this.webView = webView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		webView.stopLoading();
		webView.destroy();
	}
}
