/*
 * Runnable that carries one of five jobs, chosen by mode and fixed by the constructor used. The
 * generic fields account, flag, items, info and folder mean different things in each mode. Mode 0
 * sends one message, and mode 1 updates the screen and recipient history after a send. Modes 2 and
 * 3 push a read or unread flag to the server. When mode 2 fails it posts a mode 4 task to the UI
 * thread to undo local flag changes, while mode 3 undoes them itself and then reports the error.
 */
package app.ui;

import android.content.SharedPreferences;
import android.widget.Toast;

import actions.ErrorReporter;

import com.rallavia.gurumail.MailWatch;
import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public final class SendTask implements Runnable {
    public final MainActivity activity;
    public final String account;
    public final boolean flag;
    public final Object items;
    public final Object info;
    public final Object folder;
    public final int mode;

    /**
     * Builds a mode 1 task: account is the recipient, and subject, body and recipients go into
     * folder, items and info. flag enables the chat view update.
     */
    public SendTask(MainActivity activity, String account, boolean flag, String subject, String body, String recipients) {
        this.mode = 1;
        this.activity = activity;
        this.account = account;
        this.flag = flag;
        this.folder = subject;
        this.items = body;
        this.info = recipients;
    }

    /**
     * mode comes from the caller; run uses 2 and 3 with folder as the folder name, items as the
     * message list and flag as the read state.
     */
    public SendTask(MainActivity activity, String currentAccount2, String subject, List messages, boolean delete, Object fields, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.account = currentAccount2;
        this.folder = subject;
        this.items = messages;
        this.flag = delete;
        this.info = fields;
    }

    public SendTask(MainActivity activity, String account, String folder, MailMessage message, RecipientFields fields, boolean deleteOld) {
        this.mode = 0;
        this.activity = activity;
        this.account = account;
        this.folder = folder;
        this.items = message;
        this.info = fields;
        this.flag = deleteOld;
    }

    /**
     * Builds a mode 4 task after a failed flag update: folder holds the messages, items maps each
     * message to a Boolean whose negation is restored, and info holds the error.
     */
    public SendTask(MainActivity activity, List messages, String account, IdentityHashMap readMap, boolean read, Exception error) {
        this.mode = 4;
        this.activity = activity;
        this.folder = messages;
        this.account = account;
        this.items = readMap;
        this.flag = read;
        this.info = error;
    }

    @Override
    public void run() {
        String currentAccount = this.account;
        boolean isSent = this.flag;
        MainActivity mainActivity = this.activity;
        Object info = this.info;
        Object items = this.items;
        Object messages = this.folder;
        switch (this.mode) {
            case 0: {
                String accountEmail = account;
                String messagesList = (String) messages;
                MailMessage message = (MailMessage) items;
                RecipientFields recipient = (RecipientFields) info;
                try {
                    // A send failure is reported on the UI thread through ErrorReporter rather
                    // than thrown from run.
                    MailSender.send(accountEmail, messagesList, Collections.singletonList(message), mainActivity.accountManager, new MailSendTask(mainActivity, recipient, message, isSent), false, new AlwaysTrueSupplier());
                } catch (Exception error) {
                    mainActivity.runOnUiThread(new ErrorReporter(mainActivity, recipient, error, 11));
                }
                break;
            }
            case 1: {
                mainActivity.composing = false;
                mainActivity.accountManager.deleteDraft(mainActivity.draftAccount);
                mainActivity.playNotificationTone(true);
                // Move the recipient to the front of this account's history, keeping at most 100 entries.
                String key = "recipients_" + mainActivity.currentAccount2.toLowerCase(Locale.ROOT);
                SharedPreferences prefs = mainActivity.getSharedPreferences("recipient_history", 0);
                try {
                    // Example: history [a, B, c] with recipient b becomes [b, a, c], dropping
                    // duplicates regardless of case. Unreadable stored JSON throws before the
                    // write, so the history stays unchanged.
                    JSONArray old = new JSONArray(prefs.getString(key, "[]"));
                    JSONArray updated = new JSONArray();
                    updated.put(currentAccount);
                    for (int i = 0; i < old.length() && updated.length() < 100; i++) {
                        String item = old.optString(i);
                        if (!item.equalsIgnoreCase(currentAccount)) updated.put(item);
                    }
                    prefs.edit().putString(key, updated.toString()).apply();
                } catch (Exception ignored) {
                }
                Toast.makeText(mainActivity, "Messaggio accettato dal server. Controlla Inviate; eventuali problemi di consegna arrivano via email.", 1).show();
                if (isSent) {
                    // The assignment sets currentChatId from folder on every sent path; the local
                    // copy is inserted at the top only when that id equals the recipient, ignoring
                    // case.
                    if (currentAccount.equalsIgnoreCase(mainActivity.currentChatId = (String) messages)) {
                        MailMessage visibleDraft = new MailMessage();
                        visibleDraft.account = mainActivity.currentAccount2;
                        visibleDraft.to = currentAccount;
                        visibleDraft.subject = (String) items;
                        visibleDraft.body = (String) info;
                        // Padding the milliseconds to 13 digits keeps these timestamps in time
                        // order when they are compared as strings.
                        visibleDraft.timestamp = String.format(Locale.ROOT, "%013d", System.currentTimeMillis());
                        visibleDraft.preview = "";
                        visibleDraft.unread = true;
                        mainActivity.visibleMessages.add(0, visibleDraft);
                    }
                    ArrayList chatMessages = new ArrayList();
                    for (MailMessage msg : (List<MailMessage>) mainActivity.visibleMessages) {
                        if (mainActivity.currentChatId.equalsIgnoreCase(msg.to)) {
                            chatMessages.add(msg);
                        }
                    }
                    // Shows only the messages addressed to the current chat, or the full list when
                    // none match.
                    if (chatMessages.isEmpty()) mainActivity.rebuildMailList();
                    else mainActivity.renderMailList(chatMessages);
                } else mainActivity.rebuildMailList();
                break;
            }
            case 2: {
                String folderName = (String) messages;
                List messagesClone = (List) items;
                boolean read = isSent;
                try {
                    // On failure the same list and info map go to a mode 4 task, so the rollback
                    // runs on the UI thread.
                    MailSender.applyFlag(currentAccount, folderName, messagesClone, read);
                    if (read) {
                        MailWatch.resetNotifications(mainActivity, currentAccount);
                    }
                } catch (Exception error) {
                    mainActivity.runOnUiThread(new SendTask(mainActivity, messagesClone, currentAccount, (IdentityHashMap) info, read, error));
                }
                break;
            }
            case 3: {
                String folderName2 = (String) messages;
                ArrayList messagesList2 = (ArrayList) items;
                try {
                    MailSender.applyFlag(currentAccount, folderName2, messagesList2, isSent);
                    if (isSent) MailWatch.resetNotifications(mainActivity, currentAccount);
                } catch (Exception error) {
                    // Roll back the local flag overrides and the shown state.
                    Iterator it = messagesList2.iterator();
                    while (it.hasNext()) {
                        MailMessage message2 = (MailMessage) it.next();
                        MailCache manager = mainActivity.accountManager;
                        try {
                            // The override removed matches the state that failed, and the flag is
                            // then set to its opposite; cache errors are ignored so one of them
                            // does not stop the loop.
                            if (isSent) manager.readOverrides.remove(MailCache.headerHash(message2, currentAccount));
                            else manager.unreadOverrides.remove(MailCache.headerHash(message2, currentAccount));
                        } catch (Exception ignored) {
                        }
                        mainActivity.setMessageFlag(currentAccount, message2, !isSent);
                    }
                    // info must be a List here; it is passed on for the error report.
                    mainActivity.runOnUiThread(new ErrorReporter(mainActivity, (List) info, error, 13));
                }
                break;
            }
            default: {
                // Restore each message's previous read state after a failed update.
                Iterator it = ((List) messages).iterator();
                while (it.hasNext()) {
                    MailMessage message = (MailMessage) it.next();
                    // Each message needs an entry in the map, because a missing one fails when it
                    // is unboxed; the shown flag becomes the negation of the stored value.
                    mainActivity.setMessageFlag(currentAccount, message, !((Boolean) ((IdentityHashMap) items).get(message)));
                    mainActivity.busyKeys.remove(MainActivity.buildCacheKey(message, currentAccount));
                    MailCache manager2 = mainActivity.accountManager;
                    try {
                        if (isSent) manager2.readOverrides.remove(MailCache.headerHash(message, currentAccount));
                        else manager2.unreadOverrides.remove(MailCache.headerHash(message, currentAccount));
                    } catch (Exception ignored) {
                    }
                }
                // After the rollback the mailbox is reloaded, the list is rebuilt only while
                // loading is flagged, and the error is shown last.
                mainActivity.loadMailbox(currentAccount);
                if (mainActivity.busyLoading) mainActivity.rebuildMailList();
                mainActivity.showError((Exception) info);
                break;
            }
        }
    }
}
