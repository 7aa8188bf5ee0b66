package app.ui;

import android.widget.TextView;

// A translation request that waits for the translation engine: texts, languages, target view and its token.
public final class PendingAction {
    public final String text;
    public final String key;
    public final String translation;
    public final String language;
    public final TextView view;
    public final int token;

    public PendingAction(String text, String key, String translation, String language, TextView view, int token) {
        this.text = text;
        this.key = key;
        this.translation = translation;
        this.language = language;
        this.view = view;
        this.token = token;
    }
}
