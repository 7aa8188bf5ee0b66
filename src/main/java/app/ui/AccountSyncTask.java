/*
 * Runs one account's part of a mail sync: it loads the account, fetches its messages, stores them
 * and posts a UI update through runOnUiThread. On failure it records backoff or login-rejection
 * state, sets the shared finished flag and posts a short error text. Several tasks share the
 * cancelled flag, the results list, the finished flag and the pending counter. Each task
 * decrements the counter exactly once in finally, and the task that brings it to zero posts the
 * closing refresh and invalidates the cache entry for syncKey.
 */
package app.ui;

import app.mail.worker.AccountUiRunnable;

import com.rallavia.gurumail.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class AccountSyncTask implements Runnable {
    public final MainActivity activity;
    public final String account;
    public final boolean clearFirst;
    public final String filter;
    /**
     * Shared by all tasks of one sync. Once set, this task skips storing and error reporting, but
     * it still decrements pending.
     */
    public final AtomicBoolean cancelled;
    public final String folder;
    public final String tag;
    public final ArrayList results;
    public final AtomicBoolean finished;
    /**
     * Counts the account tasks still running in this sync. It must start at the number of tasks,
     * or the closing step runs early or never runs.
     */
    public final AtomicInteger pending;
    public final String syncKey;

    public AccountSyncTask(MainActivity mainActivity, String string2, boolean bl, String string3, AtomicBoolean atomicBoolean, String string4, String string5, ArrayList arrayList, AtomicBoolean atomicBoolean2, AtomicInteger atomicInteger, String string6) {
        this.activity = mainActivity;
        this.account = string2;
        this.clearFirst = bl;
        this.filter = string3;
        this.cancelled = atomicBoolean;
        this.folder = string4;
        this.tag = string5;
        this.results = arrayList;
        this.finished = atomicBoolean2;
        this.pending = atomicInteger;
        this.syncKey = string6;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        String string2 = this.account;
        boolean bl = this.clearFirst;
        String string3 = this.filter;
        AtomicBoolean atomicBoolean = this.cancelled;
        String string4 = this.folder;
        String string5 = this.tag;
        ArrayList arrayList = this.results;
        AtomicBoolean atomicBoolean2 = this.finished;
        AtomicInteger atomicInteger = this.pending;
        String string6 = this.syncKey;
        try {
            // Index 0 is the address used for fetching and storing, and index 1 is passed to the
            // fetch. A null result becomes an IOException so it takes the same error path as a
            // failed fetch.
            String[] stringArray = mainActivity.accountStore.loadAccount(string2);
            if (stringArray == null) {
                throw new IOException("Account non disponibile");
            }
            // A forced sync resets this account's backoff and Yahoo auth-failure state before
            // fetching. The same flag is later passed to invalidateCacheEntry.
            if (bl) {
                MailAppUtils.clearBackoff(string2);
                mainActivity.accountStore.clearYahooAuthFailure(string2);
            }
            String accountEmail = stringArray[0];
            String accountName = stringArray[1];
            MailStore mailStore = mainActivity.accountStore;
            ConcurrentHashMap concurrentHashMap = AttachmentWriter.cache;
            // Calling equals on the literal keeps a null filter from throwing; any filter other
            // than ALL or UNREAD passes false.
            boolean bl2 = "ALL".equals(string3) || "UNREAD".equals(string3);
            ArrayList arrayList2 = AttachmentWriter.fetchMessages(accountEmail, accountName, string3, mailStore, bl2, true);
            // A sync cancelled during the fetch drops the fetched messages; the finally block
            // still runs.
            if (MainActivity.isSet(atomicBoolean)) {
                return;
            }
            mainActivity.storeMessages(stringArray[0], string4, arrayList2);
            mainActivity.prepareAccount(stringArray[0]);
            mainActivity.runOnUiThread(new MailTask(mainActivity, atomicBoolean, string5, arrayList, string2, arrayList2, stringArray));
        }
        catch (Exception exception) {
            if (MainActivity.isSet(atomicBoolean)) {
                return;
            }
            // A connection failure applies backoff, and a LoginRejectedException shows the auth
            // notification; the two checks are independent.
            boolean bl3 = exception instanceof LoginRejectedException;
            if (MailAppUtils.isConnectionFailure(exception) && MailAppUtils.isConnectionFailure(exception)) {
                MailAppUtils.applyBackoff(string2);
            }
            if (bl3) {
                MailAppUtils.showAuthRejectedNotification(mainActivity, string2);
            }
            atomicBoolean2.set(true);
            // report the innermost cause
            Throwable throwable = exception;
            // Walks to the innermost cause. The self-reference check stops the loop when a
            // throwable names itself as its cause.
            while (throwable.getCause() != null && throwable.getCause() != throwable) {
                throwable = throwable.getCause();
            }
            String string7 = throwable.getMessage();
            // A null or blank message falls back to the class's simple name. Runs of whitespace
            // collapse to one space, so "Connection\n  reset" becomes "Connection reset".
            String string8 = (string7 == null || string7.trim().isEmpty() ? throwable.getClass().getSimpleName() : string7).replaceAll("\\s+", " ").trim();
            // Texts over 120 characters are cut to 117 plus an ellipsis character, so a
            // 150-character message becomes 118.
            String string9 = string8.length() > 120 ? string8.substring(0, 117) + "\u2026" : string8;
            mainActivity.runOnUiThread(new AccountUiRunnable(mainActivity, string5, arrayList, string2, string9, 3));
        }
        finally {
            // the last finished account closes the sync
            if (atomicInteger.decrementAndGet() == 0) {
                mainActivity.runOnUiThread(new MailRefreshTask2(mainActivity, string5, arrayList, 0));
                atomicBoolean2.get();
                mainActivity.invalidateCacheEntry(string6, bl);
            }
        }
    }
}
