package e0;

import app.mail.worker.MailTranslationTask;
import app.tasks.OnSuccessListener;
import app.ui.MailTaskRunnable;

// Success of the translation-model download: 3 translateText's MailTaskRunnable, 4 translateMessage's MailTranslationTask.
public final class ResultDispatcher implements OnSuccessListener {
    public final int mode;
    public final Object target;

    public ResultDispatcher(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (this.mode) {
            case 3:
                ((MailTaskRunnable) this.target).run();
                return;
            default:
                ((MailTranslationTask) this.target).run();
                return;
        }
    }
}
