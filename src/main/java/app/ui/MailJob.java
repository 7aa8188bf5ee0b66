/*
 * Runs one of several mail tasks, chosen by mailJobType, for an account and a second string that
 * serves as a folder, a key or a message argument depending on the task. Some branches call the
 * mail server and caches on the calling thread and hand results to the UI thread through
 * runOnUiThread; others change activity state or build a dialog directly. Shared sets on the
 * activity, activeIds and archivedKeys, mark work in progress, and the branches that use them free
 * their key in finally blocks. Checked exceptions from any branch leave run() through sneakyThrow.
 */
package app.ui;

import app.ui.ActionRunnable;

import android.app.AlertDialog;
import android.util.Log;
import android.widget.Button;

import com.rallavia.gurumail.MailWatch;
import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class MailJob implements Runnable {
    public final int mailJobType;
    public final MainActivity activity;
    public final String account;
    public final String folder;

    public MailJob(MainActivity activity, String account, String folder, int mailJobType) {
        this.mailJobType = mailJobType;
        this.activity = activity;
        this.account = account;
        this.folder = folder;
    }

    @Override
    public final void run() {
        try {
            switch (this.mailJobType) {
                // Replays this account's queued delete operations against the server, one at a
                // time. An operation whose action is neither DELETE_FOREVER nor TRASH is skipped
                // and stays queued, and so does any operation whose server call fails.
                case 0: {
                    String activeRefreshKey = this.account;
                    String loadingKey = this.folder;
                    MainActivity mainActivity = this.activity;
                    Set<?> loadingKeys = mainActivity.activeIds;
                    // Collects, per account, the messages whose deletion went through, so the UI
                    // is told once after the loop.
                    LinkedHashMap hashMap = new LinkedHashMap();
                    try {
                        String[] credential = mainActivity.accountManager.getAccount(activeRefreshKey);
                        // With no stored credentials nothing is replayed, but the finally block
                        // still frees the loading key.
                        if (credential == null) return;
                        Iterator it = mainActivity.accountManager.listPendingOperations(activeRefreshKey).iterator();
                        while (true) {
                            if (it.hasNext()) {
                                PendingOperation pendingOperation = (PendingOperation) it.next();
                                boolean data = "DELETE_FOREVER".equals(pendingOperation.action);
                                ArrayList mailMessages = pendingOperation.messages;
                                try {
                                    if (data) {
                                        MailServer.deleteForever(credential[0], credential[1], mailMessages);
                                    } else {
                                        if (!"TRASH".equals(pendingOperation.action)) continue;
                                        MailServer.moveMessages(credential[0], credential[1], "TRASH", mailMessages);
                                    }
                                    // The queued entry is removed only after the server call
                                    // returns, so a failure leaves it in the queue for a later
                                    // run.
                                    mainActivity.accountManager.deletePendingOperation(pendingOperation.id);
                                    Iterator it2 = mailMessages.iterator();
                                    while (it2.hasNext()) {
                                        MailMessage mailMessage = (MailMessage) it2.next();
                                        mainActivity.accountManager.clearCachedLists(activeRefreshKey, mailMessage.uid, mailMessage.folder, "TRASH");
                                        mainActivity.bodyCache.remove(mainActivity.bodyCacheKey(activeRefreshKey, mailMessage.uid));
                                    }
                                    String lowerCase = activeRefreshKey.toLowerCase(Locale.ROOT);
                                    mainActivity.messageCache.keySet().removeIf(new StringMatchPredicate(lowerCase + "\n", 1));
                                    ((List) hashMap.computeIfAbsent(activeRefreshKey, new FactoryFunction(19))).addAll(mailMessages);
                                } catch (Exception deleteException) {
                                    Log.w("GuruMailDeleteQueue", "Retry remains queued for " + activeRefreshKey, deleteException);
                                }
                            } else {
                                return;
                            }
                        }
                    } finally {
                        // This runs on every exit, including the early return and exceptions, so
                        // the key in activeIds is always freed.
                        loadingKeys.remove(loadingKey);
                        if (!hashMap.isEmpty()) {
                            // The UI update is posted only when at least one operation succeeded.
                            mainActivity.runOnUiThread(new ActionRunnable(11, mainActivity, hashMap));
                        }
                    }
                }
                case 1:
                    MainActivity.backgroundExecutor3.getClass();
                    this.activity.openAccountFolder(this.account, this.folder);
                    return;
                case 2:
                    MainActivity main2 = this.activity;
                    MailCache accountManager = main2.accountManager;
                    String account2 = this.account;
                    String refreshKey2 = this.folder;
                    // The list is loaded on the current thread and then passed to the UI thread
                    // for display.
                    ArrayList messages2 = accountManager.loadFilteredList(account2, refreshKey2);
                    main2.runOnUiThread(new BackgroundTask(main2, account2, refreshKey2, messages2, 2));
                    return;
                case 3:
                    MainActivity main3 = this.activity;
                    // Applies only when this account (compared ignoring case) and this folder
                    // (compared exactly) are the ones shown and the folder was flagged as empty.
                    if (this.account.equalsIgnoreCase(main3.currentAccount2) && this.folder.equals(main3.currentFolder) && main3.emptyFolder) {
                        main3.emptyFolder = false;
                        if (main3.busyLoading) {
                            main3.postScrollUpdate();
                        }
                    }
                    return;
                // Drains the archive queue stored under loadingKey in batches of at most three
                // messages, sending each batch to the server before taking the next. Example:
                // seven queued messages go out as 3, 3 and 1, then the fourth pass finds the queue
                // empty and frees the key.
                case 4: {
                    MainActivity main4 = this.activity;
                    String activeRefreshKey2 = this.account;
                    String loadingKey2 = this.folder;

                    MainActivity.backgroundExecutor3.getClass();
                    // Set once the queue was found empty and the key was already released
                    boolean released = false;
                    try {
                        String[] credential2 = main4.accountManager.getAccount(activeRefreshKey2);
                        if (credential2 == null) return;

                        while (true) {
                            ArrayList archbatch = new ArrayList();

                            // Messages are taken out of archiveIndex while holding its lock, so
                            // the empty check and the removal of the key from archivedKeys happen
                            // together for any code that holds the same lock.
                            synchronized (main4.archiveIndex) {
                                // The map entry for loadingKey must exist; if get returns null,
                                // the NullPointerException is swallowed by the catch below and the
                                // key is freed in finally.
                                Iterator it3 = ((LinkedHashMap) main4.archiveIndex.get(loadingKey2)).values().iterator();

                                while (it3.hasNext() && archbatch.size() < 3) {
                                    archbatch.add((MailMessage) it3.next());
                                    it3.remove();
                                }

                                if (archbatch.isEmpty()) {
                                    main4.archivedKeys.remove(loadingKey2);
                                    released = true;
                                    return;
                                }
                            }

                            // The drain stops once loadingKey is no longer a saved account; the
                            // batch just taken out of the index is not put back.
                            if (!main4.accountManager.getSavedAccounts().contains(loadingKey2)) {
                                return;
                            }

                            MailServer.processMessages(credential2[0], credential2[1], archbatch, main4.accountManager, new GmailUnreadSearch(1), true, new ErrorHandler());
                            main4.runOnUiThread(new MessageRefreshTask(main4, activeRefreshKey2, archbatch, 1));
                        }
                    } catch (Exception e) {
                        // Any failure ends the drain silently; messages not yet taken stay in
                        // archiveIndex.
                        return;
                    } finally {
                        synchronized (main4.archiveIndex) {
                            // Skips a second removal when the empty-queue path has already freed
                            // the key.
                            if (!released) {
                                main4.archivedKeys.remove(loadingKey2);
                            }
                        }
                    }
                }
                case 5:
                    MainActivity.backgroundExecutor3.getClass();
                    this.activity.openAccountFolder(this.account, this.folder);
                    return;
                case 6: {
                    MainActivity activity = this.activity;
                    String activeRefreshKey = this.account;
                    String[] credential = activity.accountManager.getAccount(activeRefreshKey);
                    if (credential == null) return;

                    // Uses the Gmail-specific warning when the account's configured IMAP host is
                    // imap.gmail.com in any letter case; the folder string fills the message's
                    // format argument.
                    String title = "imap.gmail.com".equalsIgnoreCase(MailServer.getConfig(credential[0]).imapHost) ? activity.getString(R.string.delete_forever_gmail_warning, new Object[]{this.folder}) : activity.getString(R.string.delete_forever_warning, new Object[]{this.folder});

                    // The positive button gets no listener here; its handler is attached after
                    // show().
                    AlertDialog dialog = new AlertBuilder(activity, activity).setTitle(R.string.delete_forever_title).setMessage(title).setNegativeButton(R.string.btn_cancel, new MailActionClickListener(activity, activeRefreshKey, 10)).setPositiveButton(R.string.btn_delete, null).create();
                    dialog.show();
                    activity.styleDialog(dialog);
                    // -1 is DialogInterface.BUTTON_POSITIVE. The button exists only after show(),
                    // and a listener set directly on it replaces the built-in one, so a tap does
                    // not dismiss the dialog automatically.
                    Button positiveButton = dialog.getButton(-1);
                    positiveButton.setOnClickListener(new DialogClickListener3(activity, activeRefreshKey, this.folder, credential, dialog, 3));
                    return;
                }
                default:
                    MainActivity.backgroundExecutor3.getClass();
                    MainActivity activity2 = this.activity;
                    String saveNotificationAccount = this.account;
                    String saveNotificationFolder = this.folder;
                    try {
                        // Saves the notification choice for this account and folder; if any of
                        // these calls fails, the UI is told through ActivityActionTask instead of
                        // AccountTask.
                        activity2.accountManager.saveNotification(saveNotificationAccount, saveNotificationFolder);
                        MailWatch.d(activity2);
                        MailWatch.c(activity2);
                        activity2.runOnUiThread(new AccountTask(activity2, saveNotificationAccount, 2));
                    } catch (Exception e) {
                        activity2.runOnUiThread(new ActivityActionTask(activity2, 24));
                    }
            }
        } catch (Throwable thrown) {
            // The throw keyword only tells the compiler that this path ends; sneakyThrow itself
            // throws the original throwable unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from the mail layer without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no check happens at run time and a checked exception passes
        // through as it is.
        throw (T) thrown;
    }
}
