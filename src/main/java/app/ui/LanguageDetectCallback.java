/*
 * Receives the outcome of a language-identification task, closes the identifier, and, if the
 * request is still current, speaks the text in the detected locale or in the activity's current
 * locale.
 */
package app.ui;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;
import com.rallavia.gurumail.MainActivity;

import java.util.Locale;

public final class LanguageDetectCallback implements app.tasks.OnSuccessListener, app.tasks.OnFailureListener {
    public final MainActivity activity;
    public final LanguageIdentifierImpl identifier;
    public final int requestId;
    public final String text;

    public LanguageDetectCallback(MainActivity activity, LanguageIdentifierImpl identifier, int requestId, String text) {
        this.activity = activity;
        this.identifier = identifier;
        this.requestId = requestId;
        this.text = text;
    }

    @Override
    public void onSuccess(Object result) {
        String languageCode = (String) result;
        identifier.close();
        // Comparing with cancelCount drops a result that arrives after a newer request or a
        // cancel, but the identifier is closed in either case.
        if (requestId == activity.cancelCount) {
            // "und" means the language could not be identified
            Locale locale = "und".equals(languageCode)
                    ? activity.getCurrentLocale()
                    : Locale.forLanguageTag(languageCode);
            activity.speakText(text, locale, requestId);
        }
    }

    @Override
    public void onFailure(Exception exception) {
        // A failed identification still speaks the text, using the current locale as the fallback.
        identifier.close();
        if (requestId == activity.cancelCount) {
            Locale locale = activity.getCurrentLocale();
            activity.speakText(text, locale, requestId);
        }
    }
}
