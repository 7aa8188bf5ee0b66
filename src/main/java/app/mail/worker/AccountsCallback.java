package app.mail.worker;

import android.text.SpannableStringBuilder;
import android.widget.Toast;

import app.tasks.OnFailureListener;
import app.tasks.OnSuccessListener;
import app.ui.AudioPlayer;
import app.ui.MailMessage;
import app.ui.ResultConsumer2;
import app.ui.MailSendTask;
import app.ui.ThrowingTask;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;
import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.List;

public final class AccountsCallback implements ThrowingTask, OnSuccessListener, OnFailureListener, Runnable {
    public final int mode;
    public final Object worker;
    public final Object accountStore;
    public Exception error;

    public AccountsCallback(Object worker, int mode, Object accountStore) {
        this.mode = mode;
        this.worker = worker;
        this.accountStore = accountStore;
    }

    // mode 5: remove the favourite flag of the selected messages on the server (background)
    @Override
    public final void run() {
        switch (this.mode) {
            case 5: {
                MainActivity activity = (MainActivity) this.worker;
                for (Object message : (List) this.accountStore) {
                    try {
                        new MailSendTask(activity.accountEmail, activity.accountName, (MailMessage) message, false).run();
                    } catch (Exception e) {
                        throw new IllegalStateException(e.getMessage(), e);
                    }
                }
                return;
            }
            default: {
                // mode 8: Gemini speech ended (main thread)
                MainActivity activity = (MainActivity) this.worker;
                AudioPlayer player = (AudioPlayer) this.accountStore;
                if (activity.mailboxStore != player) {
                    return;
                }
                activity.mailboxStore = null;
                if (activity.alertDialog != null && activity.alertDialog.isShowing()) {
                    activity.alertDialog.dismiss();
                }
                activity.releaseAudioFocus();
                if (this.error != null && !player.playing) {
                    Toast.makeText(activity, R.string.gemini_failed, Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    // mode 3: a translated piece of text arrived; mode 8: speech finished
    @Override
    public final void onSuccess(Object value) {
        if (this.mode == 3) {
            ((SpannableStringBuilder) this.worker).append((String) value);
            ((Runnable) this.accountStore).run();
            return;
        }
        ((MainActivity) this.worker).runOnUiThread(this);
    }

    // mode 4: language identification failed; mode 8: speech failed
    @Override
    public final void onFailure(Exception exc) {
        if (this.mode == 4) {
            ((LanguageIdentifierImpl) this.worker).close();
            ((ResultConsumer2) this.accountStore).accept(exc);
            return;
        }
        this.error = exc;
        ((MainActivity) this.worker).runOnUiThread(this);
    }
}
