package app.ui;

import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

import java.util.HashSet;
import java.util.Set;

import app.translation.LanguageEntry;

public final class LanguageCheckCallback implements b3.f_2, b3.e_2 {
    public final MainActivity activity;
    public final String sourceLanguage;
    public final String targetLanguage;
    public final String text;
    public final String replyPrefix;
    public final TextView view;
    public final int requestCode;

    public LanguageCheckCallback(MainActivity activity, String sourceLanguage, String targetLanguage, String text, String replyPrefix, TextView view, int requestCode) {
        this.activity = activity;
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.text = text;
        this.replyPrefix = replyPrefix;
        this.view = view;
        this.requestCode = requestCode;
    }

    @Override
    public void g(Object result) {
        Set<LanguageEntry> models = (Set<LanguageEntry>) result;
        Set<String> available = new HashSet<>();
        available.add("en");
        for (LanguageEntry model : models) {
            available.add(model.code);
        }
        if (available.contains(sourceLanguage) && available.contains(targetLanguage)) {
            activity.translateText(text, replyPrefix, sourceLanguage, targetLanguage, view, requestCode, false);
        } else {
            activity.enqueueView(text, replyPrefix, sourceLanguage, targetLanguage, view, requestCode);
        }
    }

    @Override
    public void m(Exception exception) {
        activity.enqueueView(text, replyPrefix, sourceLanguage, targetLanguage, view, requestCode);
    }
}
