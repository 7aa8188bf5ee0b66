/*
 * Long-press handler with two modes set by kind. Kind 0 marks offline content as loaded, narrows
 * expandedIds to the single target id and shows local drafts. Any other kind checks what was
 * long-pressed in a WebView; for an http, https or mailto link it opens a dialog titled with that
 * link, offering two item actions handled by MailActionClickListener.
 */
package app.ui;

import android.view.View;
import android.webkit.WebView;

import com.rallavia.gurumail.MainActivity;


public final class LinkLongClick implements View.OnLongClickListener {
    public final int kind;
    public final MainActivity activity;
    public final Object target;

    public LinkLongClick(MainActivity mainActivity, Object obj, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.target = obj;
    }

    @Override
    public final boolean onLongClick(View view) {
        boolean handled = true;
        switch (this.kind) {
            case 0:
                this.activity.isOfflineLoaded = true;
                // Clearing before adding leaves exactly one id in expandedIds.
                this.activity.expandedIds.clear();
                this.activity.expandedIds.add((String) this.target);
                this.activity.showLocalDrafts();
                return true;
            default:
                MainActivity mainActivity = this.activity;
                WebView webView = (WebView) this.target;
                mainActivity.getClass();
                WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                String extra = hitTestResult == null ? null : hitTestResult.getExtra();
                if (extra == null || !(extra.startsWith("https://") || extra.startsWith("http://") || extra.startsWith("mailto:"))) {
                    // Returning false for a null hit or any other scheme leaves the event to the
                    // WebView's own long-press handling.
                    handled = false;
                } else {
                    new ActivityAlertBuilder(mainActivity, mainActivity).setTitle(extra).setItems(new String[]{"\ud83d\udd17  Apri link", "\ud83d\udccb  Copia link"}, new MailActionClickListener(mainActivity, extra, 3)).show();
                }
                return handled;
        }
    }
}
