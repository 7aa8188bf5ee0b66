/*
 * Receives the result of a language-identification request and writes it into a label. Both the
 * success and the error path first close the identifier, so it is released either way. The label
 * changes only while the activity's activeDownloads still equals the request id captured at start
 * and the view is still attached. Results from a newer request or a detached view are therefore
 * dropped.
 */
package app.ui;

import android.widget.TextView;

import app.lang.LanguageCodes;
import app.tasks.ErrorCallback;
import app.tasks.ResultCallback;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;
import com.rallavia.gurumail.MainActivity;

import java.util.concurrent.ExecutorService;

public final class LanguageDetectCallback3 implements ResultCallback, ErrorCallback {
    public final MainActivity activity;
    public final LanguageIdentifierImpl identifier;
    public final int requestId;
    public final TextView label;

    public LanguageDetectCallback3(MainActivity mainActivity, LanguageIdentifierImpl languageIdentifier, int requestId, TextView textView) {
        this.activity = mainActivity;
        this.identifier = languageIdentifier;
        this.requestId = requestId;
        this.label = textView;
    }

    @Override
    public final void onError(Exception exc) {
        MainActivity mainActivity = this.activity;
        LanguageIdentifierImpl languageIdentifier = this.identifier;
        int requestId = this.requestId;
        TextView textView = this.label;
        ExecutorService executorService = MainActivity.backgroundExecutor3;
        mainActivity.getClass();
        languageIdentifier.close();
        if (mainActivity.activeDownloads == requestId && textView.isAttachedToWindow()) {
            textView.setText(2131624510);
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        MainActivity mainActivity = this.activity;
        LanguageIdentifierImpl languageIdentifier = this.identifier;
        int requestId = this.requestId;
        TextView textView = this.label;
        String str = (String) obj;
        ExecutorService executorService = MainActivity.backgroundExecutor3;
        mainActivity.getClass();
        languageIdentifier.close();
        if (mainActivity.activeDownloads == requestId && textView.isAttachedToWindow()) {
            // If LanguageCodes.nameOf cannot map the detected code, it returns null and the label
            // shows the same fallback text as the error path. Otherwise the name is turned into a
            // display name for the current locale and formatted into a string resource.
            String strNameOf = LanguageCodes.nameOf(str);
            if (strNameOf == null) {
                textView.setText(2131624510);
            } else {
                textView.setText(mainActivity.getString(2131624485, MailUtil.languageDisplayName(strNameOf, mainActivity.getCurrentLocale())));
            }
        }
    }
}
