/*
 * Receives the outcome of an ML Kit language identification and shows the detected source
 * language, or an unknown-source message, in a text view. Both outcomes close the identifier
 * first. The view is updated only when the activity's load generation still equals the one
 * captured at construction and the view is still attached, so a result arriving after a reload or
 * after the view left the screen is dropped.
 */
package app.ui;

import android.widget.TextView;

import app.tasks.OnFailureListener;
import app.tasks.OnSuccessListener;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;
import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

public final class LanguageDetectCallback2 implements OnSuccessListener, OnFailureListener {
    public final MainActivity activity;
    public final LanguageIdentifierImpl detector;
    public final int generation;
    public final TextView view;

    public LanguageDetectCallback2(MainActivity activity, LanguageIdentifierImpl detector, int generation, TextView view) {
        this.activity = activity;
        this.detector = detector;
        this.generation = generation;
        this.view = view;
    }

    @Override
    public void onSuccess(Object result) {
        String languageCode = (String) result;
        this.detector.close();
        if (this.activity.loadGeneration == this.generation && this.view.isAttachedToWindow()) {
            String translateCode = t3.a_2.a(languageCode);
            // A null mapping means the detected code has no usable counterpart, so the
            // unknown-source text is shown.
            if (translateCode == null) {
                this.view.setText(R.string.translation_unknown_source);
                return;
            }
            this.view.setText(this.activity.getString(R.string.translation_detected_language,
                    MailAppUtils.languageLabel(translateCode, this.activity.getCurrentLocale())));
        }
    }

    @Override
    public void onFailure(Exception exception) {
        this.detector.close();
        if (this.activity.loadGeneration == this.generation && this.view.isAttachedToWindow()) {
            this.view.setText(R.string.translation_unknown_source);
        }
    }
}
