/*
 * Carries one of three deferred jobs and picks its behaviour from kind; the loosely typed fields
 * hold different values per kind and are cast back in run. Kind 0 stores a filtered list, and
 * optionally a thread list, in MailCache. Kind 1 closes a progress dialog and shows an error alert
 * for an account and folder. Kind 2 applies a fetched account snapshot, clears cached listings and
 * bodies for the handled folders, reconciles pending requests and visible lists, and reports any
 * error with a toast.
 */
package app.ui;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

// Runnable shared by several callbacks; the constructor used selects the kind.
public final class MainActivityTask2 implements Runnable {
    /**
     * Set by the constructor used: 0 for the cache constructor, 1 for the dialog constructor, 2
     * for the snapshot constructor.
     */
    public final int kind;
    /**
     * The fields are reused across kinds; for example, title is the chat id for kind 0, the folder
     * for kind 1 and the result map for kind 2.
     */
    public final Object owner;
    public final Object resultSet;
    public final Serializable title;
    public final Object progress;
    public final Object payload;
    public final Serializable errorSet;

    /**
     * Kind 1: runnable and account may each be null; the error goes to errorSet and the folder to
     * title.
     */
    public MainActivityTask2(MainActivity activity, ProgressDialog progressDialog, Runnable runnable,
            String account, Exception error, String folder) {
        this.kind = 1;
        this.owner = activity;
        this.progress = progressDialog;
        this.payload = runnable;
        this.resultSet = account;
        this.errorSet = error;
        this.title = folder;
    }

    /**
     * Kind 0: messages may be null, in which case only the filtered list is stored.
     */
    public MainActivityTask2(MailCache cache, String account, String chatId,
            ArrayList merged, ArrayList messages, String csvChatIds) {
        this.kind = 0;
        this.owner = cache;
        this.resultSet = account;
        this.title = chatId;
        this.payload = merged;
        this.errorSet = messages;
        this.progress = csvChatIds;
    }

    /**
     * Kind 2: result maps each folder name to its handled messages; checks holds folder names
     * tested in run; seen is only tested for emptiness; error may be null.
     */
    public MainActivityTask2(MainActivity activity, AccountSnapshot account,
            LinkedHashMap result, HashSet checks, Exception error, HashSet seen) {
        this.kind = 2;
        this.owner = activity;
        this.resultSet = account;
        this.title = result;
        this.progress = checks;
        this.payload = error;
        this.errorSet = seen;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ExecutorService backgroundExecutor3 = MainActivity.backgroundExecutor3;
                ArrayList merged0 = (ArrayList) this.payload;
                MailCache cache0 = (MailCache) this.owner;
                cache0.storeFilteredList((String) this.resultSet, (String) this.title, merged0);
                ArrayList messages0 = (ArrayList) this.errorSet;
                String csvChatIds0 = (String) this.progress;
                // The thread list is stored only when messages exist and csvChatIds is not empty,
                // keyed by account, the literal thread and csvChatIds.
                if (messages0 != null && !csvChatIds0.isEmpty()) {
                    cache0.storeMessageList((String) this.resultSet, "thread", csvChatIds0, messages0);
                }
                break;
            }
            case 1: {
                ExecutorService backgroundExecutor3 = MainActivity.backgroundExecutor3;
                MainActivity activity = (MainActivity) this.owner;
                String account = (String) this.resultSet;
                ProgressDialog progressDialog = (ProgressDialog) this.progress;
                Exception error = (Exception) this.errorSet;
                activity.getClass();
                // The dialog is dismissed before the optional follow-up runnable and the alert
                // run.
                progressDialog.dismiss();
                Runnable runnable = (Runnable) this.payload;
                if (runnable != null) {
                    runnable.run();
                }
                // The tone plays only when the error is tied to an account.
                if (account != null) {
                    activity.playNotificationTone(false);
                }
                String message;
                // A NetworkException always maps to the localized network message. Other errors
                // map to it only when SmtpDiagnostics flags both the current account and the
                // error; otherwise the text is the class simple name and the message, for example
                // IOException: timeout.
                if (error instanceof NetworkException) {
                    ConcurrentHashMap diagnosticCache = SmtpDiagnostics.diagnosticCache;
                    message = activity.getString(R.string.gmail_network_error);
                } else {
                    message = (SmtpDiagnostics.isAffectedAccount(activity.currentAccount2) && SmtpDiagnostics.isNetworkError(error)) ? activity.getString(R.string.gmail_network_error) : error.getClass().getSimpleName() + ": " + error.getMessage();
                }
                // The folder becomes the title; an account, when given, comes before the message,
                // followed by a blank line.
                new AlertBuilder(activity, activity).setTitle((String) this.title).setMessage((account == null ? "" : account + "\n\n") + message).setPositiveButton("OK", null).show();
                break;
            }
            default: {
                ExecutorService backgroundExecutor3 = MainActivity.backgroundExecutor3;
                AccountSnapshot account2 = (AccountSnapshot) this.resultSet;
                MainActivity activity2 = (MainActivity) this.owner;
                // The snapshot is applied first, before cache eviction and before the finishing
                // check.
                activity2.applySnapshot(account2);
                // flags maps each folder name to its message list; folders holds a String array
                // under the same names.
                Map mb = account2.flags;
                LinkedHashMap result2 = (LinkedHashMap) this.title;

                // Evict cached listings and message bodies of the folders present in the result.
                for (Map.Entry e : (Set<Map.Entry>) mb.entrySet()) {
                    if (result2.containsKey(e.getKey())) {
                        String prefix0 = ((String) e.getKey()).toLowerCase(Locale.ROOT) + "\n";
                        ((AbstractMap) activity2.messageCache).keySet().removeIf(new StringMatchPredicate(prefix0, 6));
                        for (MailMessage m : (List<MailMessage>) e.getValue()) {
                            // Each message body is dropped under the key bodyKey builds from the
                            // folder and uid.
                            activity2.bodyCache.remove(activity2.bodyKey((String) e.getKey(), m.uid));
                        }
                    }
                }

                // The eviction above runs even for a finishing activity; only the UI work below is
                // skipped.
                if (activity2.isFinishing() || activity2.isDestroyed()) return;
                for (Map.Entry entry : (Set<Map.Entry>) mb.entrySet()) {
                    List messages = (List) result2.get(entry.getKey());
                    if (messages == null) {
                        // A folder missing from result is re-applied only if it is in checks,
                        // through a one-folder snapshot built from this snapshot's flags, folders
                        // and account, with 0L as its first argument.
                        if (((HashSet) this.progress).contains(entry.getKey())) {
                            activity2.applyFetchResult(new AccountSnapshot(0L, Collections.singletonMap((String) entry.getKey(), (List) entry.getValue()), Collections.singletonMap((String) entry.getKey(), (String[]) account2.folders.get(entry.getKey())), account2.account));
                        }
                        continue;
                    }

                    for (MailMessage message : (List<MailMessage>) messages) {
                        // The pending request key for each handled message, built from the message
                        // and folder, is released.
                        String key = MainActivity.buildCacheKey(message, (String) entry.getKey());
                        activity2.activeRequests.remove(key);
                    }
                }
                // Handled messages are removed from the visible lists in one call, after requests
                // are released.
                activity2.removeMessagesFromLists(result2);

                Exception error2 = (Exception) this.payload;
                // An error with a non-empty seen set shows the generic all-delete toast; an error
                // alone shows the delete error with its message; no error shows nothing. Duration
                // 1 is Toast.LENGTH_LONG.
                if (error2 != null && !((HashSet) this.errorSet).isEmpty()) {
                    Toast.makeText(activity2, R.string.gmail_error_all_delete, 1).show();
                } else if (error2 != null) {
                    Toast.makeText(activity2, activity2.getString(R.string.gmail_error_delete) + ": " + error2.getMessage(), 1).show();
                }
                break;
            }
        }
    }
}
