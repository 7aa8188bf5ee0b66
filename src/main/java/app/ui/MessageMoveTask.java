package app.ui;

import android.os.SystemClock;

import com.rallavia.gurumail.MainActivity;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * which 0 decides whether a delayed move may run and hands it off. Any other value performs the
 * move on the network executor.
 */
public final class MessageMoveTask implements Runnable {

    public final int which;
    public final MainActivity activity;
    public final AccountSnapshot snapshot;

    public MessageMoveTask(MainActivity mainActivity, AccountSnapshot accountSnapshot, int which) {
        this.which = which;
        this.activity = mainActivity;
        this.snapshot = accountSnapshot;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.which) {
            case 0:
                MainActivity mainActivity = this.activity;
                AccountSnapshot accountSnapshot = this.snapshot;
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                mainActivity.getClass();
                TimedFlags timedFlags = accountSnapshot.timeStamp;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // Checked and set under one lock, so only one run gets past for a snapshot. It
                // stops if the job is dirty, already started, or not yet due; elapsedRealtime
                // ignores wall-clock changes.
                synchronized (timedFlags) {
                    if (timedFlags.dirty || timedFlags.pending || elapsedRealtime < timedFlags.timestamp) {
                        return;
                    }
                    timedFlags.pending = true;
                }
                mainActivity.activeJobs.remove(accountSnapshot);
                mainActivity.refreshUndoBar();
                // Removed from active jobs before dispatch, so the undo bar no longer offers it.
                mainActivity.networkExecutor.execute(new MessageMoveTask(mainActivity, accountSnapshot, 1));
                return;
            default:
                ExecutorService executorService2 = MainActivity.backgroundExecutor3;
                MainActivity owner = this.activity;
                owner.getClass();
                LinkedHashMap moved = new LinkedHashMap<>();
                HashSet pendingAccounts = new HashSet<>();
                HashSet failedAccounts = new HashSet<>();
                AccountSnapshot job = this.snapshot;
                Exception firstError = null;
                // Each account is handled on its own: a failure is recorded and the loop moves on.
                // Only the first error is kept.
                for (Map.Entry entry : (Set<Map.Entry>) job.messagesByAccount.entrySet()) {
                    String[] credentials = (String[]) job.accountCredentials.get(entry.getKey());
                    String newFolder = "TRASH";
                    String action = job.targetFolder;
                    boolean journaled = "TRASH".equals(action) || "DELETE_FOREVER".equals(action);
                    String pendingId = null;
                    Exception error = null;
                    try {
                        if (journaled) {
                            // Trash and permanent delete are journaled before the server call and
                            // cleared only after it succeeds, so an interrupted request leaves a
                            // record.
                            pendingId = owner.accountManager.queuePendingMove((String) entry.getKey(), action, (List) entry.getValue());
                        }
                        if ("DELETE_FOREVER".equals(action)) {
                            MailSender.deleteForever(credentials[0], credentials[1], (List) entry.getValue());
                        } else {
                            MailSender.moveMessages(credentials[0], credentials[1], action, (List) entry.getValue());
                        }
                        // Recorded before the journal entry is cleared. If clearing throws, the
                        // account ends up both moved and pending.
                        moved.put((String) entry.getKey(), (List) entry.getValue());
                        if (pendingId != null) {
                            owner.accountManager.clearPendingMove(pendingId);
                        }
                    } catch (Exception e) {
                        error = e;
                    }
                    // Failures of other actions land in neither set and are reported only through
                    // firstError.
                    if (error != null) {
                        if (firstError == null) {
                            firstError = error;
                        }
                        // a failed trash or delete is sorted by whether it was recorded locally
                        if (journaled) {
                            if (pendingId != null) {
                                pendingAccounts.add((String) entry.getKey());
                            } else {
                                failedAccounts.add((String) entry.getKey());
                            }
                        }
                    }
                    if (moved.containsKey(entry.getKey())) {
                        // A permanent delete is recorded locally as a move to "TRASH".
                        if (!"DELETE_FOREVER".equals(action)) {
                            newFolder = action;
                        }
                        for (MailMessage message : (List<MailMessage>) entry.getValue()) {
                            owner.accountManager.setMessageFolder((String) entry.getKey(), message.uid, message.folder, newFolder);
                        }
                    }
                }
                // Results are posted to the UI thread once, after all accounts.
                owner.runOnUiThread(new MoveResultTask(owner, job, moved, failedAccounts, firstError, pendingAccounts));
                return;
        }
    }
}
