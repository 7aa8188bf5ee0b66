/*
 * Receives the outcome of a task that yields a set and chooses between translating now and
 * queueing the request. On success it collects the c value of each element into a set of codes,
 * always adding "en". It calls translateText only when both the source and target languages are in
 * that set. Otherwise, and on any failure, it passes the same arguments to enqueueView.
 */
package app.ui;

import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;

import java.util.HashSet;
import java.util.Set;


public final class LanguageCheckCallback implements app.tasks.OnSuccessListener, app.tasks.OnFailureListener {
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
    public void onSuccess(Object result) {
        // The result is cast without a check, so an object of another type fails here with
        // ClassCastException.
        Set<t3.b_2> models = (Set<t3.b_2>) result;
        Set<String> available = new HashSet<>();
        // "en" counts as present even if the result does not contain it, so a pair such as "en"
        // and "it" needs only the "it" entry.
        available.add("en");
        for (t3.b_2 model : models) {
            available.add(model.c);
        }
        if (available.contains(sourceLanguage) && available.contains(targetLanguage)) {
            activity.translateText(text, replyPrefix, sourceLanguage, targetLanguage, view, requestCode, false);
        } else {
            activity.enqueueView(text, replyPrefix, sourceLanguage, targetLanguage, view, requestCode);
        }
    }

    @Override
    public void onFailure(Exception exception) {
        activity.enqueueView(text, replyPrefix, sourceLanguage, targetLanguage, view, requestCode);
    }
}
