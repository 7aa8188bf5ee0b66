// Stand-in for ML Kit's translate-model manager (p3.d_2): keeps the set of downloaded language models ("en" is built in); b(model, conditions) downloads one.
package p3;

import app.tasks.TranslationTask;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.concurrent.Callable;

public final class d_2 implements Callable {
    public final LinkedHashSet<String> downloaded = new LinkedHashSet<>();

    public d_2() {
        this.downloaded.add("en");
    }

    // There are no model files to fetch here: a download registers the language as available.
    public final TranslationTask b(t3.b_2 model, n3.b_2 conditions) {
        return new o3.TaskQueue().e(o3.m.INSTANCE, new Download(this, model.c));
    }

    public final synchronized void download(String language) {
        this.downloaded.add(language);
    }

    public final synchronized boolean isDownloaded(String language) {
        return this.downloaded.contains(language);
    }

    // the downloaded models, as a Set of t3.b_2
    @Override
    public final synchronized Object call() {
        HashSet models = new HashSet();
        for (String language : this.downloaded) {
            models.add(new t3.b_2(language));
        }
        return models;
    }

    public static final class Download implements Callable {
        public final d_2 manager;
        public final String language;

        public Download(d_2 manager, String language) {
            this.manager = manager;
            this.language = language;
        }

        @Override
        public final Object call() {
            this.manager.download(this.language);
            return null;
        }
    }
}
