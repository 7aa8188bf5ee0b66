/*
 * Runs one action on a mail message picked from a popup menu, chosen by the mode fixed at
 * construction. Most modes cast target to a MailMessage and pass it to MainActivity helpers,
 * dialogs or background tasks. The default branch instead treats target as an address String and
 * copies it. MailPopupClickListener creates one listener per menu item, so the mode numbers here
 * must match the ones used there.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.Collections;

public final class MailMenuItemListener implements MenuItem.OnMenuItemClickListener {
    /**
     * Selects the branch in onMenuItemClick. Values 0 to 14 have their own cases, and any other
     * value copies an address.
     */
    public final int mode;

    public final Object target;

    public final MainActivity activity;

    public MailMenuItemListener(MainActivity activity, Object obj, int i) {
        this.mode = i;
        this.activity = activity;
        this.target = obj;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        int intValue = this.mode;
        String[] roundTripAuth = null;
        MainActivity activity = this.activity;
        switch (intValue) {
            case 0:
                // Modes 0 and 8 both read the message aloud. The flag is false here and true in
                // mode 8, which the popup labels as reading the translation.
                activity.readOfflineAloud((MailMessage) this.target, false);
                return true;
            case 1:
                MailMessage target = (MailMessage) this.target;
                MailStore account = activity.accountStore;
                String text = activity.accountEmail;
                // Toggles the stored important flag. The key comes from the account address and
                // the message, a missing entry counts as false, and the negated value is written
                // back with apply.
                boolean didBoolean = !account.messagePrefs.getBoolean(MailStore.importantKey(text, target), false);
                account.messagePrefs.edit().putBoolean(MailStore.importantKey(text, target), didBoolean).apply();
                Toast.makeText(activity, R.string.tool_saved, Toast.LENGTH_SHORT).show();
                return true;
            case 2:
                // Modes 2 and 3 open the same date picker. The chosen time goes to
                // ReminderTimeListener, which queues a reminder job for mode 0 and a snooze job
                // for mode 1.
                activity.showDatePicker(new ReminderTimeListener(activity, (MailMessage) this.target, 0));
                return true;
            case 3:
                activity.showDatePicker(new ReminderTimeListener(activity, (MailMessage) this.target, 1));
                return true;
            case 4:
                activity.addToCalendar((MailMessage) this.target);
                return true;
            case 5:
                MailMessage forwarded = (MailMessage) this.target;
                String body = forwarded.body;
                String subject = forwarded.subject == null ? "" : forwarded.subject;
                // Forwarding needs the loaded body; without it, a toast asks the user to load the
                // message first.
                if (body != null && !body.isEmpty()) {
                    // The Fwd: prefix is added only when the subject doesn't already start with
                    // it, ignoring case. So "fwd: Hi" stays as it is and "Hi" becomes "Fwd: Hi".
                    // The quoted header repeats the sender name, address and subject before the
                    // body.
                    activity.openComposer("", subject.regionMatches(true, 0, "Fwd:", 0, 4) ? subject : "Fwd: " + subject, null,
                            "\n\n--- " + activity.getString(R.string.mail_forward_header) + " ---\n"
                            + activity.getString(R.string.mail_from) + ": " + forwarded.from + " <" + forwarded.address + ">\n"
                            + activity.getString(R.string.mail_subject) + ": " + forwarded.subject + "\n\n" + forwarded.body, false, false);
                } else {
                    Toast.makeText(activity, R.string.translation_load_first, Toast.LENGTH_LONG).show();
                }
                return true;
            case 6:
                String accountEmail = activity.accountEmail;
                // This one-slot array is handed to both the lookup and the follow-up runnable, so
                // the two share one place for the result.
                String [][]result = new String[][]{null};
                activity.runMailOperation(
                        new UnsubscribeLookup(result, accountEmail, activity.accountName, (MailMessage) this.target), new mail.work.ActionRunnable(activity, 13, result), null, null);
                return true;
            case 7:
                // In multi-account mode the owning account is looked up per message. A message
                // missing from messageAccounts yields null and ends in the account-unavailable
                // toast.
                String owner = activity.multiAccountMode ? activity.messageAccounts.get((MailMessage) this.target) : activity.accountEmail;
                if (owner != null) {
                    roundTripAuth = activity.accountStore.loadAccount(owner);
                }
                if (roundTripAuth == null) {
                    Toast.makeText(activity, R.string.account_unavailable, Toast.LENGTH_LONG).show();
                } else {
                    // The first two entries of the loaded account record go to the folder-move
                    // task, which runs on its own named thread instead of the UI thread.
                    new Thread(new mail.work.FolderMoveTask(activity, roundTripAuth[0], roundTripAuth[1], (MailMessage) this.target, 10), "Postbox-move-folders").start();
                }
                return true;
            case 8:
                activity.readOfflineAloud((MailMessage) this.target, true);
                return true;
            case 9:
                activity.moveToFolder("TRASH", (MailMessage) this.target);
                return true;
            case 10:
                // Permanent deletion asks for confirmation first; only the positive button runs
                // the deleting listener.
                new ActivityAlertBuilder(activity, activity).setTitle(R.string.mail_delete_confirm).setMessage(R.string.mail_delete_warning).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.delete, new ActionClickListener2(activity, (MailMessage) this.target, 1)).show();
                return true;
            case 11:
                SharedPreferences preferences = activity.getSharedPreferences("appearance", 0);
                MailMessage mailMessage = (MailMessage) this.target;
                // The Gemini menu opens only when the feature is switched on in the appearance
                // preferences and an API key is stored. Otherwise the settings dialog opens
                // instead.
                if (preferences.getBoolean("gemini_enabled", false) && !activity.accountStore.getGeminiApiKey().isEmpty()) {
                    ChatViewHolder holder = activity.resolveAccountState(mailMessage);
                    new ActivityAlertBuilder(activity, activity).setTitle("✨ Gemini").setItems(new CharSequence[]{
                        androidx.activity.f_2.k(activity, R.string.gemini_translate, new StringBuilder("🌐  ")),
                        androidx.activity.f_2.k(activity, holder.name == null ? R.string.gemini_read : R.string.gemini_read_translation, new StringBuilder("🔊  ")),
                        androidx.activity.f_2.k(activity, R.string.gemini_summary, new StringBuilder("📝  ")),
                        androidx.activity.f_2.k(activity, R.string.gemini_reply, new StringBuilder("✍️  "))
                    }, new ActionClickListener2(activity, mailMessage, 0)).setNegativeButton(R.string.cancel, null).show();
                } else {
                    activity.showGeminiSettingsDialog();
                }
                return true;
            case 12:
                Context context = activity;
                MailMessage messageBody = (MailMessage) this.target;
                String bodyText = messageBody.body;
                // Copying needs a loaded body; a null or empty body only shows a loading toast.
                if (bodyText == null || bodyText.isEmpty()) {
                    Toast.makeText(context, R.string.mail_text_loading, Toast.LENGTH_SHORT).show();
                } else {
                    ((ClipboardManager) context.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("Testo email", messageBody.body));
                    Toast.makeText(context, R.string.mail_copied_body, Toast.LENGTH_SHORT).show();
                }
                return true;
            case 13:
                boolean unread = ((MailMessage) this.target).unread;
                // The message's current unread value is passed on unchanged. The popup labels this
                // item "mark read" when the message is unread.
                activity.setMessagesReadState(activity.accountEmail, activity.accountName, Collections.singletonList((MailMessage) this.target), unread);
                return true;
            case 14:
                // The new favorite state is the opposite of the current flag, and both the task
                // and its follow-up receive it.
                boolean favorite = !((MailMessage) this.target).flagged;
                activity.runMailOperation(
                        new MailSendTask(activity.accountEmail, activity.accountName, (MailMessage) this.target, favorite), new PostActionTask(activity, (MailMessage) this.target, favorite, activity.accountEmail), null, null);
                return true;
            default:
                ((ClipboardManager) activity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("Indirizzo email", (String) this.target));
                Toast.makeText(activity, R.string.mail_copied_address, Toast.LENGTH_SHORT).show();
                return true;
        }
    }

    /**
     * Builds a mode-11 listener for a message, which opens the Gemini menu or its settings when
     * clicked.
     */
    public MailMenuItemListener(MainActivity activity, MailMessage mailMessage, TextView tv1, TextView tv2) {
        this.mode = 11;
        this.activity = activity;
        this.target = mailMessage;
    }
}
