// Stand-in for ML Kit's on-device Translator: it cannot translate; translate(text) answers later, on ML Kit's worker thread, the input marked with the language pair ("[it→en] " + text), or fails when a model of the pair is not downloaded or the translator is closed.
package com.google.mlkit.nl.translate.internal;

import app.tasks.TranslationTask;

import java.util.concurrent.Callable;

public final class TranslatorImpl {
    public final t3.d_2 options;
    public final o3.TaskQueue g = new o3.TaskQueue();
    public volatile boolean closed;

    public TranslatorImpl(t3.d_2 options) {
        this.options = options;
    }

    public final TranslationTask translate(String text) {
        return this.g.e(o3.m.INSTANCE, new Translation(this, text));
    }

    public final void close() {
        this.closed = true;
    }

    public static final class Translation implements Callable {
        public final TranslatorImpl translator;
        public final String text;

        public Translation(TranslatorImpl translator, String text) {
            this.translator = translator;
            this.text = text;
        }

        @Override
        public final Object call() throws k3.a_2 {
            TranslatorImpl translator = this.translator;
            if (translator.closed) {
                throw new k3.a_2("Translator has been closed");
            }
            p3.d_2 models = n3.e_2.b().translateModels();
            String source = translator.options.source;
            String target = translator.options.target;
            if (!models.isDownloaded(source) || !models.isDownloaded(target)) {
                throw new k3.a_2("Translation model for " + source + "→" + target + " is not downloaded");
            }
            return "[" + source + "→" + target + "] " + this.text;
        }
    }
}
