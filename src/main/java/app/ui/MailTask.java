/*
 * Runnable that carries one of three follow-ups for the main activity, chosen by which constructor
 * built it. Each constructor sets mode 0, 1 or 2 and packs differently typed values into the
 * shared arg0 to arg3, account and subject fields. run casts them back by mode, so each field's
 * type depends on the constructor used. Mode 0 merges one account's fetched messages into the
 * unified inbox and rebuilds the message-to-account map. Mode 1 reports a failure and shows an
 * error alert, and mode 2 plays an AI answer aloud in a dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.f_2;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.mail.worker.AccountsCallback;
import worker.SpeechTask;

public final class MailTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final Object arg1;
    public final Object arg2;
    /**
     * AtomicBoolean cancel flag in modes 0 and 2, and the caught Exception in mode 1.
     */
    public final Serializable arg0;
    public final String account;
    public final String subject;
    /**
     * Holds the names array in mode 0, the alert title in mode 1 and the text to speak in mode 2.
     */
    public final Serializable arg3;

    /**
     * Mode 1: content is an optional detail line for the alert, and when it is non-null a failure
     * tone also plays. runnable may be null.
     */
    public MailTask(MainActivity activity, String account, Exception error, ProgressDialog progressDialog, Runnable runnable, String content, String title) {
        this.mode = 1;
        this.activity = activity;
        this.account = account;
        this.arg0 = error;
        this.arg1 = progressDialog;
        this.arg2 = runnable;
        this.subject = content;
        this.arg3 = title;
    }

    /**
     * Mode 2: once the task has run, the AiClient is removed from activity.activeTasks, and text
     * is handed to the speech task together with account and subject.
     */
    public MailTask(MainActivity activity, ProgressDialog progressDialog, AiClient aiClient, AtomicBoolean cancelled, String account, String subject, String text) {
        this.mode = 2;
        this.activity = activity;
        this.arg1 = progressDialog;
        this.arg2 = aiClient;
        this.arg0 = cancelled;
        this.account = account;
        this.subject = subject;
        this.arg3 = text;
    }

    /**
     * Mode 0: accounts is compared with the store's current unified account list, and names[0]
     * labels every merged message, so names needs at least one element.
     */
    public MailTask(MainActivity activity, AtomicBoolean cancelled, String account, ArrayList accounts, String subject, ArrayList messages, String[] names) {
        this.mode = 0;
        this.activity = activity;
        this.arg0 = cancelled;
        this.account = account;
        this.arg1 = accounts;
        this.subject = subject;
        this.arg2 = messages;
        this.arg3 = names;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        String subject = this.subject;
        String account = this.account;
        Serializable arg3 = this.arg3;
        Serializable arg0 = this.arg0;
        Object arg2 = this.arg2;
        Object arg1 = this.arg1;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
            AtomicBoolean cancelled = (AtomicBoolean) arg0;
            ArrayList accounts = (ArrayList) arg1;
            ArrayList messages = (ArrayList) arg2;
            String[] names = (String[]) arg3;
            IdentityHashMap messageAccounts = activity.messageAccounts;
            ArrayList accountMessages = activity.pendingItems;
            // Merge only while the result still belongs to the list being shown.
            if (!MainActivity.isSet(cancelled) && activity.multiAccountMode && account.equals(activity.multiInboxKey) && account.equals(activity.multiInboxKey) && accounts.equals(activity.accountStore.listUnifiedAccounts())) {
                // Entries that MessageFilter matches in mode 5 against subject are removed first,
                // and then the fresh batch is appended.
                accountMessages.removeIf(new MessageFilter(subject, 5));
                int count = messages.size();
                for (int index = 0; index < count; index++) {
                    accountMessages.add(new AccountMessage(names[0], (MailMessage) messages.get(index)));
                }
                // Re-sorted after each merge because the new batch was appended at the end of the
                // list.
                accountMessages.sort(new MailComparator(16));
                // An empty batch leaves isLoading unchanged, so loading ends only once a batch
                // actually contains messages.
                if (!messages.isEmpty()) {
                    activity.isLoading = false;
                }
                // Rebuilt from scratch from the merged list and keyed by message object identity,
                // so the map matches the list exactly after each merge.
                messageAccounts.clear();
                int total = accountMessages.size();
                for (int index = 0; index < total; index++) {
                    AccountMessage entry = (AccountMessage) accountMessages.get(index);
                    messageAccounts.put(entry.message, entry.accountName);
                }
                activity.reloadFolderMessages();
            }
            break;
            case 1:
            Exception error = (Exception) arg0;
            // For a rejected login, the exception's username replaces the account name, and that
            // name drives both the backoff and the notification below.
            String user = account;
            if (error instanceof LoginRejectedException) {
                user = ((LoginRejectedException) error).username;
            }
            // Backoff is skipped when the user name is empty.
            if (MailAppUtils.isConnectionFailure(error) && !user.isEmpty() && MailAppUtils.isConnectionFailure(error)) {
                MailAppUtils.applyBackoff(user);
            }
            // The notification also needs a non-null accountStore.
            if ((error instanceof LoginRejectedException) && activity.accountStore != null && !user.isEmpty()) {
                MailAppUtils.showAuthRejectedNotification(activity, user);
            }
            ((ProgressDialog) arg1).dismiss();
            // The optional callback runs after the progress dialog closes but before the alert
            // appears.
            Runnable runnable = (Runnable) arg2;
            if (runnable != null) {
                runnable.run();
            }
            if (subject != null) {
                activity.playSendResultTone(false);
            }
            // Example message: subject "Send failed" with an IOException "timeout" gives "Send
            // failed", a blank line, then "IOException: timeout". A null subject shows only the
            // second part.
            new ActivityAlertBuilder(activity, activity).setTitle((String) arg3).setMessage((subject == null ? "" : subject + "\n\n") + error.getClass().getSimpleName() + ": " + error.getMessage()).setPositiveButton("OK", null).show();
            break;
            default:
            ((ProgressDialog) arg1).dismiss();
            activity.activeTasks.remove((AiClient) arg2);
            // Nothing plays if the request was cancelled or the activity is finishing or
            // destroyed.
            if (((AtomicBoolean) arg0).get() || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // Earlier audio focus and speech are released first so the new reading does not
            // overlap an older one.
            activity.releaseAudioFocus();
            activity.stopSpeech();
            AudioManager audioManager = (AudioManager) activity.getSystemService("audio");
            // Builder(2) requests AUDIOFOCUS_GAIN_TRANSIENT, with usage 1 (USAGE_MEDIA) and
            // content type 1 (CONTENT_TYPE_SPEECH). The listener handles later focus changes.
            activity.audioFocusRequest2 = new AudioFocusRequest.Builder(2).setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(1).build()).setOnAudioFocusChangeListener(new AudioFocusListener(activity, 1)).build();
            // 1 is AUDIOFOCUS_REQUEST_GRANTED. Any other result clears the stored request and
            // shows a failure toast instead of playing.
            if (audioManager.requestAudioFocus(activity.audioFocusRequest2) != 1) {
                activity.audioFocusRequest2 = null;
                Toast.makeText(activity, R.string.gemini_failed, Toast.LENGTH_LONG).show();
                return;
            } else {
                AudioPlayer audioPlayer = new AudioPlayer(activity.cacheStats);
                // Stored on the activity so other handlers can reach the current player.
                activity.mailboxStore = audioPlayer;
                LinearLayout layout = f_2.g(activity, 1);
                layout.setPadding(activity.dpToPx(16), activity.dpToPx(10), activity.dpToPx(16), activity.dpToPx(10));
                layout.addView(activity.createLabel(14, activity.getString(R.string.gemini_audio_info), false));
                View pauseButton = activity.createPrimaryButton(activity.getString(R.string.gemini_pause), new CacheEvictionTask(1));
                pauseButton.setOnClickListener(new ActionClickListener(pauseButton, 8, audioPlayer));
                layout.addView(pauseButton);
                AlertDialog dialog = new ActivityAlertBuilder(activity, activity).setTitle(R.string.gemini_read).setView(layout).setNegativeButton(R.string.gemini_stop, new MenuClickListener(activity, 11)).create();
                activity.alertDialog = dialog;
                // The dismiss listener receives the same player, so closing the dialog by any
                // route passes through it.
                dialog.setOnDismissListener(new DialogDismissListener2(activity, audioPlayer, 4));
                dialog.show();
                // Speech runs on its own named thread so the UI thread stays free. The callback is
                // given the same player.
                new Thread(new SpeechTask(audioPlayer, (String) arg3, account, subject, new AccountsCallback(activity, 8, audioPlayer), 1), "GuruMail-Gemini-speech").start();
                break;
            }
        }
    }
}
