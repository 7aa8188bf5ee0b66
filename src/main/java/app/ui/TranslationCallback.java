/*
 * Drives translation of the compose body in two chained steps, chosen by mode. In mode 0 the
 * language identifier's result is converted. An unknown language ends the flow. A language equal
 * to sourceLang rewrites the field without translating. Any other language starts a model-list
 * task whose success comes back to a mode 1 instance. Mode 1 gathers the downloaded model tags and
 * either starts a TranslationStarter directly or first asks about downloading models. Each step
 * checks that loadGeneration still equals requestId and that the field is still bodyField. The
 * fallback runnable is run whenever the flow ends without proceeding.
 */
package app.ui;

import android.app.AlertDialog;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import app.tasks.OnSuccessListener;
import app.tasks.TaskExecutors;
import app.tasks.TranslationTask;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;
import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.HashSet;
import java.util.Set;

public final class TranslationCallback implements OnSuccessListener {
    /**
     * Set only by which constructor is used: 0 for the identification step and 1 for the
     * model-list step.
     */
    public final int mode;
    public final MainActivity activity;
    public final int requestId;
    public final MarkdownEditText view;
    public final callbacks.CallbackRunnable fallback;
    public final String sourceLang;
    public final String targetLang;
    public final String text;
    public final HighlightState state;
    /**
     * Holds the LanguageIdentifierImpl in mode 0 and a String in mode 1; onSuccess casts it by
     * mode.
     */
    public final Object identifier;
    public final ResultConsumer2 callback;

    public TranslationCallback(MainActivity activity,
            LanguageIdentifierImpl languageIdentifierImpl, callbacks.CallbackRunnable callbackRunnable,
            int requestId, String sourceLang, HighlightState highlightState, String targetLang,
            MarkdownEditText editText, String text, ResultConsumer2 resultConsumer) {
        this.mode = 0;
        this.activity = activity;
        this.identifier = languageIdentifierImpl;
        this.fallback = callbackRunnable;
        this.requestId = requestId;
        this.sourceLang = sourceLang;
        this.state = highlightState;
        this.targetLang = targetLang;
        this.view = editText;
        this.text = text;
        this.callback = resultConsumer;
    }

    /**
     * Mode 1 receives an extra text argument, which is stored in identifier as currentText.
     */
    public TranslationCallback(MainActivity activity, int requestId,
            MarkdownEditText editText, callbacks.CallbackRunnable callbackRunnable, String sourceLang,
            String targetLang, String text, HighlightState highlightState, String currentText,
            ResultConsumer2 resultConsumer) {
        this.mode = 1;
        this.activity = activity;
        this.requestId = requestId;
        this.view = editText;
        this.fallback = callbackRunnable;
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
        this.text = text;
        this.state = highlightState;
        this.identifier = currentText;
        this.callback = resultConsumer;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (mode) {
        case 0: {
            MainActivity activity = this.activity;
            LanguageIdentifierImpl languageIdentifierImpl = (LanguageIdentifierImpl) this.identifier;
            callbacks.CallbackRunnable callbackRunnable = this.fallback;
            int requestId = this.requestId;
            String sourceLang = this.sourceLang;
            HighlightState highlightState = this.state;
            String targetLang = this.targetLang;
            MarkdownEditText editText = this.view;
            String text = this.text;
            ResultConsumer2 resultConsumer = this.callback;
            // The identifier is closed as soon as its single result arrives, whatever the outcome.
            languageIdentifierImpl.close();
            // A null conversion counts as an unknown source language.
            String detectedLanguage = t3.a_2.a((String) result);
            if (detectedLanguage == null) {
                callbackRunnable.run();
                // The fallback always runs, but the toast appears only if the request is still
                // current.
                if (activity.loadGeneration == requestId) {
                    Toast.makeText(activity,
                            R.string.translation_unknown_source,
                            Toast.LENGTH_LONG).show();
                }
            } else if (detectedLanguage.equals(sourceLang)) {
                callbackRunnable.run();
                CharSequence charSequence = targetLang;
                // A styled prefix is reused when highlightedLabel starts with the same characters.
                // For example, targetLang "Hola" and label "Hola mundo" give a SpannableString of
                // the label's first four chars.
                if ((highlightState.highlightedLabel != null)
                        && highlightState.highlightedLabel.length() >= targetLang.length()
                        && (highlightState.highlightedLabel.subSequence(0, targetLang.length())
                                .toString().equals(targetLang))) {
                    charSequence = new SpannableString(highlightState.highlightedLabel
                            .subSequence(0, targetLang.length()));
                }
                if (highlightState.highlightedText != null) {
                    charSequence = new SpannableStringBuilder(charSequence).append(
                            highlightState.highlightedText);
                }
                // The field is overwritten only if the request is current, the same field is still
                // the body, and its text still equals the captured text, so later user edits are
                // never replaced.
                if (activity.loadGeneration == requestId
                        && editText == activity.bodyField
                        && (editText.getText().toString().equals(text))) {
                    // query keeps its old value only when label equals the captured text;
                    // otherwise it records that text.
                    highlightState.query = (highlightState.label != null
                                    && highlightState.label.equals(text)
                            ? highlightState.query
                            : text);
                    highlightState.label = charSequence.toString();
                    editText.setText(charSequence);
                    // index is set to the length of the prefix just written.
                    highlightState.index = targetLang.length();
                    activity.saveDraft();
                }
            } else if (activity.loadGeneration == requestId
                    && editText == activity.bodyField) {
                // The arguments shift roles for mode 1: the detected language becomes its
                // sourceLang, this sourceLang its targetLang, this targetLang its text, and this
                // text its currentText.
                TranslationTask translationTask = n3.e_2.b().a();
                translationTask.addOnSuccessListener(TaskExecutors.mainThreadExecutor,
                        new TranslationCallback(activity, requestId, editText,
                                callbackRunnable, detectedLanguage, sourceLang, targetLang,
                                highlightState, text, resultConsumer));
                // A failure of the model-list task goes to the result consumer, not to the
                // fallback.
                translationTask.addOnFailureListener(new callbacks.CallbackAdapter(resultConsumer, 2));
            } else {
                callbackRunnable.run();
            }
            break;
        }
        default: {
            MainActivity activity = this.activity;
            int requestId = this.requestId;
            MarkdownEditText editText = this.view;
            callbacks.CallbackRunnable callbackRunnable = this.fallback;
            String sourceLang = this.sourceLang;
            String targetLang = this.targetLang;
            String text = this.text;
            HighlightState highlightState = this.state;
            String currentText = (String) this.identifier;
            ResultConsumer2 resultConsumer = this.callback;
            final Set downloadedModels = (Set) result;
            // The same staleness check as mode 0; a stale result only runs the fallback.
            if (activity.loadGeneration == requestId && editText == activity.bodyField) {
                // English is always treated as available
                HashSet downloadedTags = new HashSet<>();
                downloadedTags.add("en");
                for (t3.b_2 model : (Set<t3.b_2>) downloadedModels) {
                    downloadedTags.add(model.c);
                }
                TranslationStarter translationPreviewRunnable = new TranslationStarter(activity, requestId, editText,
                            callbackRunnable, sourceLang, targetLang, text, highlightState, currentText,
                            resultConsumer, downloadedTags);

                // The download dialog appears only when a model for either language is missing
                // from the tags.
                if (!(downloadedTags.contains(sourceLang)
                        && downloadedTags.contains(targetLang))) {
                    AlertDialog alertDialog = new
                            ActivityAlertBuilder(activity, activity)
                            .setTitle(R.string.translation_download_title)
                            .setMessage(R.string.translation_download_message)
                            .setNegativeButton(R.string.cancel,
                                    new DialogClickHandler(callbackRunnable, 2))
                            .setOnCancelListener(new CancelDispatcher(3, callbackRunnable))
                            .setNeutralButton(R.string.translation_mobile,
                                    new BooleanDialogClick(translationPreviewRunnable, 0))
                            .setPositiveButton(R.string.translation_wifi,
                                    new BooleanDialogClick(translationPreviewRunnable, 1))
                            .create();
                    // Touching outside cannot dismiss the dialog; a back-press cancel goes to the
                    // cancel listener instead.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                    activity.styleDialog(alertDialog);
                } else {
                    // With both models present, the starter runs at once with FALSE and no dialog.
                    translationPreviewRunnable.accept(Boolean.FALSE);
                }
            } else {
                callbackRunnable.run();
            }
            break;
        }
        }
    }
}
