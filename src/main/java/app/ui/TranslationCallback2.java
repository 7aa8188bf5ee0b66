/*
 * Handles the asynchronous steps of translating a chat message, with one class used in three modes
 * set by the constructor. Mode 2 receives the code from an ML Kit language identifier and closes
 * the identifier. It then reports an unknown or identical language, or starts a follow-up task
 * with a mode-0 success listener and a mode-1 failure listener. Mode 0 translates when both codes
 * appear in the collected set and otherwise shows the download dialog; mode 1 shows that dialog on
 * failure. Every path that ends the flow clears holder.flag and refreshes the holder's view first.
 */
package app.ui;

import android.widget.TextView;
import android.widget.Toast;

import app.tasks.OnFailureListener;
import app.tasks.OnSuccessListener;
import app.tasks.TaskExecutors;
import app.tasks.TranslationTask;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;
import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.HashSet;
import java.util.Set;

public final class TranslationCallback2 implements OnSuccessListener, OnFailureListener {

    public final int mode;
    public final MainActivity activity;
    public final ChatViewHolder holder;
    /**
     * In mode 2 this is the target language of the message; in modes 0 and 1 it is the detected
     * source language.
     */
    public final String language;
    public final MailMessage message;
    public final TextView statusView;
    public final TextView textView;
    public final int count;
    /**
     * Holds the target language code in modes 0 and 1 and the LanguageIdentifierImpl in mode 2,
     * and is read with a cast that matches the mode.
     */
    public final Object object;

    public TranslationCallback2(MainActivity activity, ChatViewHolder holder, String language, String targetLang, MailMessage message, TextView textView, TextView statusView, int count) {
        this.mode = 0;
        this.activity = activity;
        this.holder = holder;
        this.language = language;
        this.object = targetLang;
        this.message = message;
        this.textView = textView;
        this.statusView = statusView;
        this.count = count;
    }

    public TranslationCallback2(MainActivity activity, LanguageIdentifierImpl detector, ChatViewHolder holder, String language, MailMessage message, TextView textView, TextView statusView, int count) {
        this.mode = 2;
        this.activity = activity;
        this.object = detector;
        this.holder = holder;
        this.language = language;
        this.message = message;
        this.textView = textView;
        this.statusView = statusView;
        this.count = count;
    }

    /**
     * The parameter order differs from the mode-0 constructor: language and targetLang come last,
     * and they are stored in language and object as in mode 0.
     */
    public TranslationCallback2(MainActivity activity, ChatViewHolder holder, MailMessage message, TextView textView, TextView statusView, int count, String language, String targetLang) {
        this.mode = 1;
        this.activity = activity;
        this.holder = holder;
        this.message = message;
        this.textView = textView;
        this.statusView = statusView;
        this.count = count;
        this.language = language;
        this.object = targetLang;
    }

    @Override
    public void onSuccess(Object result) {
        switch (mode) {
            case 0: {
                Set<t3.b_2> downloadedModels = (Set<t3.b_2>) result;
                HashSet downloadedCodes = new HashSet();
                // "en" counts as present without appearing in the result. For example, translating
                // source "fr" to target "en" goes ahead as soon as the result contributes "fr".
                downloadedCodes.add("en");
                for (t3.b_2 lang : downloadedModels) {
                    downloadedCodes.add(lang.c);
                }
                holder.flag = false;
                activity.updateTranslationView(holder);
                String targetCode = (String) object;
                // Both codes must be present. If either is missing, the download dialog gets the
                // same message, views, count and codes.
                if (downloadedCodes.contains(language) && downloadedCodes.contains(targetCode)) {
                    activity.translateMessage(message, language, targetCode, false, true);
                    return;
                } else {
                    activity.showTranslationDownloadDialog(message, textView, statusView, count, language, targetCode);
                    return;
                }
            }
            // Handles mode 2, whose object is the identifier; mode-1 instances are registered only
            // through addOnFailureListener.
            default: {
                LanguageIdentifierImpl languageIdentifier = (LanguageIdentifierImpl) object;
                String detectedCode = (String) result;
                // The identifier is closed as soon as its result arrives, before any branch
                // returns.
                languageIdentifier.close();
                String sourceCode = t3.a_2.a(detectedCode);
                // A null from t3.a_2.a ends the flow with the long unknown-source toast.
                if (sourceCode == null) {
                    holder.flag = false;
                    activity.updateTranslationView(holder);
                    Toast.makeText(activity, R.string.translation_unknown_source, Toast.LENGTH_LONG).show();
                    return;
                } else if (sourceCode.equals(language)) {
                    holder.name = null;
                    holder.flag = false;
                    activity.updateTranslationView(holder);
                    TextView titleView = holder.titleView;
                    if (titleView != null && titleView.isAttachedToWindow()) {
                        holder.titleView.setText(MainActivity.buildStyledBody(message.body, message));
                        activity.applyLinkStyle(holder.titleView);
                        MainActivity.showImagesLink(holder.titleView);
                    }
                    Toast.makeText(activity, R.string.translation_same_language, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    TranslationTask translator = n3.e_2.b().a();
                    // The detected code becomes the source and the current language becomes the
                    // target of the next stage. holder.flag is left unchanged until that stage
                    // ends.
                    TranslationCallback2 successCallback = new TranslationCallback2(activity, holder, sourceCode, language, message, textView, statusView, count);
                    // Success is delivered on TaskExecutors.mainThreadExecutor, while the failure
                    // listener is added without an executor.
                    translator.addOnSuccessListener(TaskExecutors.mainThreadExecutor, successCallback);
                    TranslationCallback2 failureCallback = new TranslationCallback2(activity, holder, message, textView, statusView, count, sourceCode, language);
                    translator.addOnFailureListener(failureCallback);
                    return;
                }
            }
        }
    }

    @Override
    public void onFailure(Exception e) {
        // Used by mode-1 instances after the follow-up task fails; it offers the download with the
        // source code in language and the target in object.
        String targetCode = (String) object;
        holder.flag = false;
        activity.updateTranslationView(holder);
        activity.showTranslationDownloadDialog(message, textView, statusView, count, language, targetCode);
    }
}
