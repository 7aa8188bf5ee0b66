package mail.work;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import app.ui.ActivityAlertBuilder;
import app.ui.AiClient;
import app.ui.LinkDialogClickListener;
import app.ui.MailMessage;
import app.ui.ObjectFactory;
import app.ui.SetMatchFilter;
import app.ui.TranslationResultConsumer;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

// One dispatch class under two names: mail.work.ActionRunnable and mail.work/tasks/app.ui.MailTasks.StatusUpdateTask
// (CancelDispatcher casts the StatusUpdateTask of ListRefreshTask to ActionRunnable)
public final class ActionRunnable implements Runnable {
    public final int mode;
    public final Object owner;
    public final Object value;

    public ActionRunnable(Object owner, int mode, Object value) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 9: {
                // Back/close chip of an options dialog
                AlertDialog dialog = ((AlertDialog[]) this.owner)[0];
                if (dialog != null) {
                    dialog.dismiss();
                }
                Runnable back = (Runnable) this.value;
                if (back != null) {
                    back.run();
                }
                return;
            }
            case 10:
                // Cancel button of the AI summary progress dialog
                ((AtomicBoolean) this.owner).set(true);
                ((AiClient) this.value).cancel();
                return;
            case 12: {
                // Swipe "trash" on a conversation row: move all its messages (undo bar included)
                MainActivity activity = (MainActivity) this.owner;
                LinkedHashMap grouped = new LinkedHashMap();
                LinkedHashMap accountInfo = new LinkedHashMap();
                for (Object item : (List) ((Map.Entry) this.value).getValue()) {
                    MailMessage message = (MailMessage) item;
                    String owner = activity.isMultiFolder() ? activity.messageAccounts.get(message) : activity.accountEmail;
                    if (owner == null) {
                        continue;
                    }
                    ((List) grouped.computeIfAbsent(owner, new ObjectFactory(19))).add(message);
                    accountInfo.put(owner, activity.accountStore.loadAccount(owner));
                }
                activity.applyMessageRemoval(grouped, accountInfo, "TRASH".equals(activity.currentFolder2) ? "DELETE_FOREVER" : "TRASH");
                return;
            }
            case 13: {
                // List-Unsubscribe header looked up: offer to open/post it
                MainActivity activity = (MainActivity) this.owner;
                String[] found = ((String[][]) this.value)[0];
                if (found == null) {
                    Toast.makeText(activity, "Nessun collegamento di disiscrizione in questa email", Toast.LENGTH_LONG).show();
                    return;
                }
                AlertDialog dialog = new ActivityAlertBuilder(activity, activity).setTitle(R.string.tool_unsubscribe)
                        .setMessage(found[0]).setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.tool_unsubscribe, new LinkDialogClickListener(activity, found[1], found[0], 0))
                        .create();
                dialog.show();
                activity.styleDialog(dialog);
                return;
            }
            case 14: {
                // Favourite flag removed on the server for the selected messages
                MainActivity activity = (MainActivity) this.owner;
                for (Object item : (List) this.value) {
                    ((MailMessage) item).flagged = false;
                }
                activity.messageCache.remove(MainActivity.makeCacheKey(activity.accountEmail, "FAVORITES"));
                activity.selectionMode = false;
                activity.selectedMessages.clear();
                activity.reloadCurrent();
                return;
            }
            case 15: {
                // Queued deletions done on the server: drop the messages from the list on screen
                MainActivity activity = (MainActivity) this.owner;
                HashSet keys = new HashSet();
                for (Object e : ((Map) this.value).entrySet()) {
                    Map.Entry entry = (Map.Entry) e;
                    for (Object message : (List) entry.getValue()) {
                        keys.add(MainActivity.buildCacheKey((String) entry.getKey(), (MailMessage) message));
                    }
                }
                activity.messageList.removeIf(new SetMatchFilter(activity, keys, 1));
                if (activity.attachmentsReady) {
                    activity.refreshList();
                }
                return;
            }
            case 16: {
                ((ProgressDialog) this.owner).dismiss();
                Runnable onSuccess = (Runnable) this.value;
                if (onSuccess != null) {
                    onSuccess.run();
                }
                return;
            }
            case 21: {
                // Composer: message accepted by the server; then the first commit's after-send step (SendMailTask2 1:
                // draft deleted, recipient history, toast, back to the list or the conversation)
                MainActivity activity = (MainActivity) this.owner;
                Object[] form = (Object[]) this.value;
                String recipients = ((String[]) form[3])[0];
                ((String[]) form[3])[0] = null;
                activity.draftActive = false;
                activity.attachmentUris2.clear();
                activity.playSendResultTone(true);
                new app.ui.SendMailTask2(activity, recipients, (Boolean) form[6], (String) form[7],
                        ((android.widget.EditText) form[1]).getText().toString(), ((android.widget.EditText) form[2]).getText().toString()).run();
                return;
            }
            case 22:
                // Composer: sending failed (SendMailTask already showed the error); allow another try
                ((String[]) ((Object[]) this.value)[3])[0] = null;
                return;
            case 19:
                // A cancelled AI request has ended
                ((MainActivity) this.owner).activeTasks.remove(this.value);
                return;
            default:
                // Last piece of a span-by-span translation appended: hand the result on
                ((TranslationResultConsumer) this.owner).accept((SpannableStringBuilder) this.value);
                return;
        }
    }
}
