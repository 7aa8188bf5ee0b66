package translation;

import app.tasks.OnFailureListener;
import app.ui.ChatViewHolder;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;
import com.rallavia.gurumail.MainActivity;

// Language identification of a message failed (MainActivity.translateMessage): close the identifier, end the translation.
public final class TranslationFailureListener implements OnFailureListener {
    public final MainActivity activity;
    public final LanguageIdentifierImpl identifier;
    public final ChatViewHolder holder;

    public TranslationFailureListener(MainActivity activity, LanguageIdentifierImpl identifier, ChatViewHolder holder) {
        this.activity = activity;
        this.identifier = identifier;
        this.holder = holder;
    }

    @Override
    public final void onFailure(Exception exception) {
        this.identifier.close();
        this.activity.onTranslationFailed(this.holder, exception);
    }
}
