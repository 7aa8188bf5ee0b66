/*
 * Decides whether the status view offering remote content is shown, based on a JavaScript result
 * string, a loaded flag and the plain body. It is hidden once images are loaded and the flag is
 * set. It is shown and enabled when remote images or a URL in the body exist, and hidden
 * otherwise.
 */
package app.ui;

import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PreviewVisibilityCallback implements ValueCallback {
    public final AtomicBoolean loadedFlag;
    public final TextView statusView;
    public final MailMessage mailRef;

    public PreviewVisibilityCallback(AtomicBoolean loadedFlag, TextView statusView, MailMessage mailRef) {
        this.loadedFlag = loadedFlag;
        this.statusView = statusView;
        this.mailRef = mailRef;
    }

    @Override
    public final void onReceiveValue(Object value) {
        // The value is compared with its quote marks included, as a JSON-encoded string result;
        // for example, the string loaded arrives as "loaded".
        String javascriptValue = (String) value;
        boolean hasRemoteImages = "\"remote\"".equals(javascriptValue)
                || "\"loaded\"".equals(javascriptValue);
        boolean imagesDownloaded = "\"loaded\"".equals(javascriptValue);
        boolean previousLoadedTypeMatches = loadedFlag.get();
        // The flag matters only together with a loaded result. A "loaded" result with the flag
        // unset falls through, and the view is shown because hasRemoteImages is true.
        if (previousLoadedTypeMatches && imagesDownloaded) {
            statusView.setVisibility(View.GONE);
        } else if (hasRemoteImages || MainActivity.containsUrl(mailRef.body)) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setEnabled(true);
        } else {
            statusView.setVisibility(View.GONE);
        }
    }
}
