/*
 * Runnable with three behaviours, chosen by which constructor built it. The shared Object fields
 * hold different things in each mode and are cast back in run. Mode 0 merges one account's freshly
 * loaded messages into the unified list, but only if the load still matches the current folder and
 * account set. Mode 1 runs a ThrowingRunnable, then posts the completion or the failure handler to
 * the UI thread. Mode 2 dismisses the progress dialog, takes audio focus and shows a stop dialog,
 * then starts speech synthesis on its own thread.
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

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import speech.FetchListener;
import speech.SpeechSynthesisFetch;
import views.DialogUtils;

public final class BackgroundAction implements Runnable {
    public final int mode;
    public final MainActivity activity;
    /**
     * In mode 0 progressDialog is the unified-account snapshot, payload the loaded messages and
     * state the cancel flag. In mode 1 state is the work, payload the completion and extra the
     * failure handler. In mode 2 payload is the AudioBuffer and extra the text to speak.
     */
    public final Object progressDialog, payload, state;
    public final Object extra;
    /**
     * When AiTextTask builds mode 2, folder receives the API key and account the model name; both
     * go on to SpeechSynthesisFetch.
     */
    public final String folder, account;

    public BackgroundAction(MainActivity activity, AtomicBoolean cancelled, String generation, ArrayList snapshot, String modifiedTimeField, ArrayList fresh, String[] capturedFolders) {
        this.mode = 0;
        this.activity = activity;
        state = cancelled;
        folder = generation;
        progressDialog = snapshot;
        account = modifiedTimeField;
        payload = fresh;
        extra = capturedFolders;
    }

    public BackgroundAction(MainActivity activity, ThrowingRunnable action, ProgressDialog progress, Runnable completion, Runnable failure, String folder, String account) {
        this.mode = 1;
        this.activity = activity;
        state = action;
        progressDialog = progress;
        payload = completion;
        extra = failure;
        this.folder = folder;
        this.account = account;
    }

    public BackgroundAction(MainActivity activity, ProgressDialog progress, AudioBuffer buffer, AtomicBoolean cancelled, String detail, String cleanupMarkerJson, String appliedMarkerJson) {
        this.mode = 2;
        this.activity = activity;
        progressDialog = progress;
        payload = buffer;
        state = cancelled;
        folder = detail;
        account = cleanupMarkerJson;
        extra = appliedMarkerJson;
    }

    @Override
    public void run() {
        final MainActivity activity = this.activity;
        switch (mode) {
            case 0: {
                final String folderName = folder;
                activity.updateUnloadedAccounts();
                // updateUnloadedAccounts runs either way. The merge is skipped if the load was
                // cancelled, loading has ended, or the folder at load time no longer equals both
                // activeFolderKey and currentFolder.
                if (MainActivity.isFlagSet((AtomicBoolean) state) || !activity.busyLoading || !folderName.equals(activity.activeFolderKey) || !folderName.equals(activity.currentFolder)) {
                    break;
                }
                ArrayList<String> liveAccounts = activity.accountManager.getUnifiedAccounts();
                //noinspection unchecked
                if (!((ArrayList<String>) progressDialog).equals(liveAccounts)) break;
                ArrayList<MessageRef> updatedMessages = activity.allMessages;
                //noinspection unchecked
                ArrayList<MailMessage> loaded = (ArrayList<MailMessage>) payload;
                // Entries matched by StringMatchPredicate for this account are removed before the
                // newly loaded messages are added and the list re-sorted.
                updatedMessages.removeIf(new StringMatchPredicate(account, 2));
                // Each new message is paired with capturedFolders[0], which the index below then
                // maps it to.
                for (MailMessage message : loaded) updatedMessages.add(new MessageRef(message, ((String[]) extra)[0]));
                updatedMessages.sort(new ItemComparator(7));
                if (!loaded.isEmpty()) activity.emptyFolder = false;
                IdentityHashMap<MailMessage, String> accountIndex = activity.accountByMessage;
                // The identity map is rebuilt from the merged list, so each message object maps to
                // the folder stored in its MessageRef.
                accountIndex.clear();
                for (MessageRef saved : updatedMessages) accountIndex.put(saved.message, saved.folder);
                activity.postScrollRestore();
                break;
            }
            case 1:
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                ProgressDialog dialog = (ProgressDialog) progressDialog;
                try {
                    ((ThrowingRunnable) state).run();
                    // On success the dialog and completion go to the UI thread. On any exception,
                    // MainActivityTask2 gets the failure handler, folder, account and the
                    // exception.
                    activity.runOnUiThread(new ActionUtils.ActionRunnable(17, dialog, (Runnable) payload));
                } catch (Exception exception) {
                    activity.runOnUiThread(new MainActivityTask2(activity, dialog, (Runnable) extra, folder, exception, account));
                }
                break;
            default: {
                ExecutorService speechExecutor = MainActivity.backgroundExecutor3;
                ((ProgressDialog) progressDialog).dismiss();
                AudioBuffer voiceClient = (AudioBuffer) payload;
                activity.activeTasks.remove(voiceClient);
                if (((AtomicBoolean) state).get() || activity.isFinishing() || activity.isDestroyed()) break;
                activity.dismissSpeechDialog();
                activity.stopSpeech();
                AudioManager audioManager = (AudioManager) activity.getSystemService("audio");
                // These are framework constants: focus gain 2 is transient, usage 1 is media and
                // content type 1 is speech.
                AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(2).setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(1).build()).setOnAudioFocusChangeListener(new AudioFocusListener(activity, 1)).build();
                // The request is stored before asking for focus and cleared if the answer is not
                // 1, AUDIOFOCUS_REQUEST_GRANTED.
                activity.audioFocusRequest2 = focusRequest;
                if (audioManager.requestAudioFocus(focusRequest) != 1) {
                    activity.audioFocusRequest2 = null;
                    Toast.makeText(activity, 2131624139, 1).show();
                    break;
                }
                // One player is shared by the stop button, the dismiss listener and the fetch
                // listener, and is kept on the activity as attachmentStore.
                final AudioPlayer player = new AudioPlayer(activity.cacheStore);
                activity.attachmentStore = player;
                LinearLayout dialogLayout = DialogUtils.createLinearLayout(activity, 1);
                dialogLayout.setPadding(activity.dpToPx(16), activity.dpToPx(10), activity.dpToPx(16), activity.dpToPx(10));
                dialogLayout.addView(activity.createTextView(14, activity.getString(2131624135), false));
                View stopButton = activity.createButton(activity.getString(2131624145), new ActionListener(1));
                // This replaces the ActionListener that createButton attached, so the button acts
                // on the player.
                stopButton.setOnClickListener(new ViewClickListener(7, stopButton, player));
                dialogLayout.addView(stopButton);
                AlertDialog voiceDialog = new AlertBuilder(activity, activity).setTitle(2131624147).setView(dialogLayout).setNegativeButton(2131624158, new MainDialogListener(activity, 9)).create();
                activity.activeDialog3 = voiceDialog;
                voiceDialog.setOnDismissListener(new DialogDismissListener(activity, player, 4));
                voiceDialog.show();
                FetchListener fetchListener = new FetchListener(8, activity, player);
                // The fetch runs on a new named thread rather than the shared executor, and starts
                // only after the dialog is showing.
                SpeechSynthesisFetch fetch = new SpeechSynthesisFetch(player, (String) extra, folder, account, fetchListener, 1);
                Thread voiceThread = new Thread(fetch, "GuruMail-Gemini-speech");
                voiceThread.start();
                break;
            }
        }
    }
}
