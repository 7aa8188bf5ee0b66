package app.mail.worker;

import app.tasks.TaskExecutors;
import app.tasks.TranslationTask;
import app.ui.ChatViewHolder;
import app.ui.MailMessage;
import app.ui.TranslatorFailureListener;
import app.ui.UnsubscribeLookup;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;
import com.rallavia.gurumail.MainActivity;

public final class MailTranslationTask implements Runnable {
    public final MainActivity activity;
    public final TranslatorImpl translator;
    public final MailMessage message;
    public final ChatViewHolder state;
    public final String targetLanguage;

    public MailTranslationTask(MainActivity activity, TranslatorImpl translator, MailMessage message, ChatViewHolder state, String targetLanguage) {
        this.activity = activity;
        this.translator = translator;
        this.message = message;
        this.state = state;
        this.targetLanguage = targetLanguage;
    }

    @Override
    public final void run() {
        TranslationTask task = this.translator.translate(this.message.body);
        task.addOnSuccessListener(TaskExecutors.mainThreadExecutor, new UnsubscribeLookup(this.activity, this.translator, this.state, this.targetLanguage));
        task.addOnFailureListener(new TranslatorFailureListener(this.activity, this.translator, this.state, 1));
    }
}
