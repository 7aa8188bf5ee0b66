/*
 * Receives the result of identifying the language of a mail body, then reads the body aloud in
 * that language. Both paths close the identifier first, since it serves only this one request.
 * Speech starts only while autoSaveDelay still equals the activity's scrollOffset, so a result
 * that arrives after that value has changed is dropped.
 */
package app.ui;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;
import com.rallavia.gurumail.MainActivity;

import java.util.Locale;

import tasks.ErrorCallback;
import tasks.ResultCallback;

public final class LanguageCallback implements ResultCallback, ErrorCallback {
    public final MainActivity mainActivity;
    public final LanguageIdentifierImpl languageIdentifierImpl;
    public final int autoSaveDelay;
    public final String mailBody;

    public LanguageCallback(MainActivity mainActivity, LanguageIdentifierImpl languageIdentifierImpl, int autoSaveDelay, String mailBody) {
        this.mainActivity = mainActivity;
        this.languageIdentifierImpl = languageIdentifierImpl;
        this.autoSaveDelay = autoSaveDelay;
        this.mailBody = mailBody;
    }

    @Override
    public void onSuccess(Object obj) {
        String str = (String) obj;
        MainActivity.backgroundExecutor3.getClass();
        MainActivity mainActivity = this.mainActivity;
        this.languageIdentifierImpl.close();
        // Example: a result of "de" becomes a German locale through Locale.forLanguageTag.
        if (this.autoSaveDelay == mainActivity.scrollOffset) {
            // "und" means the language could not be identified
            mainActivity.speakText(this.mailBody, "und".equals(str) ? mainActivity.currentLocale() : Locale.forLanguageTag(str), this.autoSaveDelay);
        }
    }

    @Override
    public void onFailure(Exception exc) {
        MainActivity.backgroundExecutor3.getClass();
        MainActivity mainActivity = this.mainActivity;
        this.languageIdentifierImpl.close();
        if (this.autoSaveDelay == mainActivity.scrollOffset) {
            // Identification failed, so the activity's current locale is used instead.
            mainActivity.speakText(this.mailBody, mainActivity.currentLocale(), this.autoSaveDelay);
        }
    }
}
