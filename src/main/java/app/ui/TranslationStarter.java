package app.ui;

import app.tasks.OnFailureListener;
import app.tasks.OnSuccessListener;
import app.tasks.TaskExecutors;
import app.tasks.TranslationTask;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;
import com.rallavia.gurumail.MainActivity;

import java.util.HashSet;

import callbacks.CallbackRunnable;

// Composer translation after the language check: fetches the two language models (only over Wi-Fi when asked), then
// translates the draft text with TranslateTask; a failed download goes to the ResultConsumer2 (toast + fallback).
public final class TranslationStarter implements ChoiceCallback, OnSuccessListener, OnFailureListener {
    public final MainActivity activity;
    public final int requestId;
    public final MarkdownEditText editor;
    public final CallbackRunnable fallback;
    public final String sourceLang;
    public final String targetLang;
    public final String text;
    public final HighlightState state;
    public final String original;
    public final ResultConsumer2 callback;
    public final HashSet downloaded;
    public TranslatorImpl translator;

    public TranslationStarter(MainActivity activity, int requestId, MarkdownEditText editor, CallbackRunnable fallback,
            String sourceLang, String targetLang, String text, HighlightState state, String original,
            ResultConsumer2 callback, HashSet downloaded) {
        this.activity = activity;
        this.requestId = requestId;
        this.editor = editor;
        this.fallback = fallback;
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
        this.text = text;
        this.state = state;
        this.original = original;
        this.callback = callback;
        this.downloaded = downloaded;
    }

    @Override
    public final void accept(Boolean requireWifi) {
        if (activity.loadGeneration != requestId || editor != activity.bodyField) {
            fallback.run();
            return;
        }
        translator = u2.x9.a(new t3.d_2(sourceLang, targetLang));
        TranslationTask task = translator.g.e(o3.m.INSTANCE, new k1.AccountFilter(translator, 9, new n3.b_2(requireWifi)));
        task.addOnSuccessListener(TaskExecutors.mainThreadExecutor, this);
        task.addOnFailureListener(this);
    }

    @Override
    public final void onSuccess(Object result) {
        new TranslateTask(activity, translator, text, state, fallback, requestId, editor, original, callback).run();
    }

    @Override
    public final void onFailure(Exception error) {
        translator.close();
        activity.runOnUiThread(new TranslationErrorRelay(callback, error));
    }

    // hands the error to the consumer on the UI thread
    public static final class TranslationErrorRelay implements Runnable {
        public final ResultConsumer2 callback;
        public final Exception error;

        public TranslationErrorRelay(ResultConsumer2 callback, Exception error) {
            this.callback = callback;
            this.error = error;
        }

        @Override
        public final void run() {
            callback.accept(error);
        }
    }
}
