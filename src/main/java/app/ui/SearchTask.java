/*
 * Loads messages for a list of accounts and posts the outcome through runOnUiThread. Mode 0 runs
 * one MailAccountCache task per entry on a small pool, records entries whose task failed, then
 * adds not-yet-seen incoming messages from the activity's message cache whose address matches
 * account case-insensitively, sorts everything with MailComparator(9) and posts MailTaskRunnable.
 * Any other mode loads each entry from the account store, calls
 * AttachmentWriter.loadFolderMessages for it and posts MainTask with the messages and a text of
 * per-entry errors. requestId is passed unchanged to each posted runnable.
 */
package app.ui;

import android.app.ProgressDialog;

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import mail.work.MailAccountCache;

public final class SearchTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    /**
     * Strings, one per account to search; in mode 0 their order is also the order of the futures.
     */
    public final ArrayList items;
    public final String account;
    public final ProgressDialog progressDialog;
    public final int requestId;

    @Override
    public final void run() {
        switch(mode) {
            case 0: {
                try {
                    ArrayList results = new ArrayList();
                    ArrayList failedAccounts = new ArrayList();
                    // Searches at most three accounts in parallel
                    ExecutorService service = Executors.newFixedThreadPool(Math.min(3, Math.max(1, items.size())));
                    try {
                        // Pool size example: no entries gives one thread, two give two, five give
                        // three.
                        ArrayList futures = new ArrayList();
                        int size = items.size();
                        int pos = 0;
                        while (pos < size) {
                            String current = (String)items.get(pos);
                            pos++;

                            // Every entry is submitted before any result is read, so up to three
                            // run at once.
                            futures.add(service.submit(new MailAccountCache(activity, current, account)));
                        }

                        // futures are in items order, so index names the entry whose task failed.
                        for (int index = 0; index < futures.size(); index++) {
                            try {
                                // get blocks until that task ends; an interruption here is not an
                                // ExecutionException and reaches the outer catch.
                                results.addAll((Collection)((Future)futures.get(index)).get());
                            } catch (ExecutionException error) {
                                // A failing entry is listed and the loop continues with the next
                                // one, keeping the results already gathered.
                                failedAccounts.add((String)items.get(index));
                            }
                        }
                    } finally {
                        // Runs even when get throws, so pool threads are stopped on every exit.
                        service.shutdownNow();
                    }

                    // Adds matching cached messages that the search did not return
                    HashSet seen = new HashSet();
                    int resultCount = results.size();
                    int resultPos = 0;
                    while (resultPos < resultCount) {
                        AccountMessage pair = (AccountMessage)results.get(resultPos);
                        resultPos++;

                        // Identity key: lower-cased account name, a newline, then
                        // folder:uid:messageId.
                        seen.add(pair.accountName.toLowerCase(Locale.ROOT) + "\n" + pair.message.folder + ":"
                                + pair.message.uid + ":" + pair.message.messageId);
                    }

                    int size = items.size();
                    int pos = 0;
                    while (pos < size) {
                        String current = (String)items.get(pos);
                        pos++;

                        // Only these three cached folder lists are checked.
                        String[] folders = {"ALL", "INBOX", "SPAM"};
                        for (int folderPos = 0; folderPos < 3; folderPos++) {
                            String folderName = folders[folderPos];
                            // A folder with no cache entry is skipped.
                            List cached = (List)activity.messageCache.get(MainActivity.makeCacheKey(current, folderName));
                            if (cached != null) {
                                for (MailMessage mailMessage : (List<MailMessage>)cached) {
                                    // Outgoing messages and other addresses are skipped; seen.add
                                    // returns false for a key already present, so a message held
                                    // in both the ALL and INBOX lists, or already returned by the
                                    // search, is added once.
                                    if (!mailMessage.outgoing && account.equalsIgnoreCase(mailMessage.address)
                                            && seen.add(current.toLowerCase(Locale.ROOT) + "\n" + mailMessage.folder
                                            + ":" + mailMessage.uid + ":" + mailMessage.messageId)) {
                                        results.add(new AccountMessage(current, mailMessage));
                                    }
                                }
                            }
                        }
                    }

                    // Sorting happens after merging, so cached additions are ordered together with
                    // the search results.
                    results.sort(new MailComparator(9));
                    activity.runOnUiThread(
                            new MailTaskRunnable(
                                    activity,
                                    progressDialog,
                                    requestId,
                                    account,
                                    results,
                                    failedAccounts
                            )
                    );
                } catch (final Exception error) {
                    // Reached by failures outside a single future, such as an interruption;
                    // partial results are dropped and only the error is posted.
                    activity.runOnUiThread(
                            new MailTask2(
                                    activity,
                                    progressDialog,
                                    requestId,
                                    error
                            )
                    );
                }
                break;
            }
            default: {

                ArrayList arrayList2 = new ArrayList();

                StringBuilder stringBuilder = new StringBuilder();
                int size = items.size();
                int pos = 0;
                while (pos < size) {
                    String current = (String)items.get(pos);
                    pos++;

                    try {
                        // An entry that cannot be found is skipped without an error line.
                        String[] accountDetails = activity.accountStore.loadAccount(current);
                        if (accountDetails == null) {
                            continue;
                        }

                        // Index 0 is used as the account email and index 1 as the key passed to
                        // loadFolderMessages.
                        String accountEmail = accountDetails[0];
                        String accountKey = accountDetails[1];
                        ArrayList arrayList4
                                = AttachmentWriter.loadFolderMessages(accountEmail, accountKey, account, activity.accountStore);
                        int size2 = arrayList4.size();
                        int pos2 = 0;
                        while (pos2 < size2) {
                            MailMessage mailMessage = (MailMessage)arrayList4.get(pos2);
                            pos2++;

                            // Messages are tagged with the stored email, not with the string from
                            // items.
                            arrayList2.add(new AccountMessage(accountEmail, mailMessage));
                        }
                    } catch (final Exception error) {
                        // Errors are separated by newlines and fall back to the exception's class
                        // name; a null-message IOException for entry "work" adds "work:
                        // IOException".
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append("\n");
                        }

                        stringBuilder.append(current);
                        stringBuilder.append(": ");
                        stringBuilder.append(
                                error.getMessage() == null
                                        ? error.getClass().getSimpleName()
                                        : error.getMessage()
                        );
                    }
                }

                // Posted even when every entry failed or none was found, so the UI gets an answer
                // for requestId.
                activity.runOnUiThread(
                        new MainTask(
                                activity,
                                progressDialog,
                                requestId,
                                arrayList2,
                                stringBuilder,
                                3
                        )
                );
                break;
            }
        }
    }

    public SearchTask(
            MainActivity activity,
            ArrayList items,
            String account,
            ProgressDialog progressDialog,
            int requestId,
            int mode
    ) {
        this.mode = mode;
        this.activity = activity;
        this.items = items;
        this.account = account;
        this.progressDialog = progressDialog;
        this.requestId = requestId;
    }
}
