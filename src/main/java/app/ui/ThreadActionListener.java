/*
 * Click handler used by two screens. In mode 0 it checks a quick-reply dialog's title and body,
 * stores the reply as plain text plus HTML in the JSON array at a new or existing position, saves
 * the array, closes the dialog and reopens the reorder dialog. Any other mode builds a popup menu
 * for one message. It adds entries according to the message's direction, folder, uid, flags and
 * sender, binds each to an action object and then shows the menu.
 */
package app.ui;

import android.app.AlertDialog;
import android.text.Html;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import helpers.TextHelper;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ThreadActionListener implements View.OnClickListener {

    public final MainActivity activity;
    public final KeyEvent.Callback auxView;
    /**
     * Holds the reply position in mode 0, where a negative value means a new reply, and the
     * message's list position in mode 1.
     */
    public final int index;
    /**
     * In mode 0 data is the replies array and auxView the dialog; in mode 1 data is the body view
     * and auxView the translation view.
     */
    public final Object data;
    public final Object target;
    public final TextView view;
    public final Object callback;
    public final int mode;

    // mode:0
    public ThreadActionListener(
            MainActivity activity,
            EditText titleInput,
            RichPasteEditText bodyInput,
            int position,
            JSONArray replies,
            AlertDialog dialog,
            Runnable refreshOrderPanel) {
        this.mode = 0;
        this.activity = activity;
        this.view = titleInput;
        this.target = bodyInput;
        this.index = position;
        this.data = replies;
        this.auxView = dialog;
        this.callback = refreshOrderPanel;
    }

    // mode:1
    public ThreadActionListener(
            MainActivity activity,
            TextView anchorView,
            MailMessage message,
            TextView bodyView,
            TextView translationView,
            LinearLayout translationContainer,
            int position) {
        this.mode = 1;
        this.activity = activity;
        this.view = anchorView;
        this.target = message;
        this.data = bodyView;
        this.auxView = translationView;
        this.callback = translationContainer;
        this.index = position;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                // These casts recover the mode 0 objects stored in the shared slots.
                AlertDialog dialog = (AlertDialog) auxView;
                Runnable refreshOrderPanel = (Runnable) callback;
                JSONArray replies = (JSONArray) data;

                // 1🏁 Collect input values
                String rawTitle = ((EditText) view).getText().toString().trim();
                // Both values are trimmed, so input made only of spaces counts as empty below.
                String rawBody = ((RichPasteEditText) target).getText().toString().trim();

                // 2️⃣ Validate input
                if (rawTitle.isEmpty()) {
                    ((EditText) view).setError(activity.getString(R.string.error_empty_title));
                    return;
                }

                // This is reached only with a non-empty title, so when both fields are empty only
                // the title error shows; either error leaves the dialog open with nothing saved.
                if (rawBody.isEmpty()) {
                    ((RichPasteEditText) target).setError(activity.getString(R.string.error_empty_body));
                    return;
                }

                // The reply keeps the trimmed plain body and an HTML copy of the editor's styled
                // text, with each line as its own paragraph.
                try {
                    // 3️⃣ Build reply object
                    JSONObject reply = new JSONObject().put("title", rawTitle).put("body", rawBody).put(
                            "html",
                            Html.toHtml(((RichPasteEditText) target).getText(), Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL));

                    // 4️⃣ Save reply
                    if (index < 0) {
                        // A negative index appends. Otherwise JSONArray.put replaces the entry at
                        // that index, padding with nulls if the index lies past the end.
                        replies.put(reply);
                    } else {
                        replies.put(index, reply);
                    }

                    // Saving comes before dismissing, so a failure keeps the dialog open and shows
                    // only a toast.
                    activity.saveQuickReplies(replies);

                    // 5️⃣ Refresh UI
                    dialog.dismiss();

                    activity.showReorderDialog(refreshOrderPanel);

                } catch (Exception e) {

                    Toast.makeText(activity, R.string.error_save_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            default: {
                MailMessage message = (MailMessage) target;
                TextView bodyView = (TextView) data;
                TextView translationView = (TextView) auxView;
                LinearLayout translationContainer = (LinearLayout) callback;

                // Any mode other than 0 lands here. The popup is anchored to the anchor view, and
                // entries appear in the order they are added.
                PopupMenu menu = new PopupMenu(activity, view);
                // A null or empty from address falls back to the activity's fallbackSender, which
                // is then used for the copy entry, the address checks and the lock key.
                String sender = message.fromAddress != null && !message.fromAddress.isEmpty()
                        ? message.fromAddress
                        : activity.fallbackSender;

                activity.addMenuItem(menu, "\ud83d\udd0a  " + activity.getString(2131624293))
                        .setOnMenuItemClickListener(new MessageMenuAction(activity, message, 0));
                // A second speech entry, bound to action 8, is added only while this message's
                // speech state has a pending value.
                if (activity.getSpeechState(message).pending != null) {
                    activity.addMenuItem(menu, "\ud83d\udd0a  " + activity.getString(2131624294))
                            .setOnMenuItemClickListener(new MessageMenuAction(activity, message, 8));
                }
                activity.addMenuItem(menu, "\u2728  Gemini")
                        .setOnMenuItemClickListener(new MessageMenuAction(activity, message, bodyView, translationView));
                activity.addMenuItem(menu, "\ud83d\udccb  " + activity.getString(2131624435))
                        .setOnMenuItemClickListener(new MessageMenuAction(activity, sender, 14));
                activity.addMenuItem(menu, "\ud83d\udccb  " + activity.getString(2131624436))
                        .setOnMenuItemClickListener(new MessageMenuAction(activity, message, 11));

                // The tag on the translation view marks a translation that is currently shown
                if (!message.outgoing && translationView != null) {
                    // Both translation entries need an incoming message with a translation view.
                    // The first uses TranslateToggleAction; the second uses
                    // TranslateLanguageAction, labelled by translateLanguageLabel(false).
                    activity.addMenuItem(menu, "\ud83c\udf10  "
                                    + activity.getString(translationView.getTag() != null ? 2131624499 : 2131624481))
                            .setOnMenuItemClickListener(new TranslateToggleAction(
                                    index, translationContainer, translationView, bodyView, activity, message));
                }
                if (!message.outgoing && translationView != null) {
                    activity.addMenuItem(menu, activity.translateLanguageLabel(false))
                            .setOnMenuItemClickListener(new TranslateLanguageAction(
                                    index, bodyView, translationView, activity, message));
                }

                // Messages without a server uid only get a disabled placeholder entry
                if (message.uid == 0L) {
                    activity.addMenuItem(menu, "\ud83d\udd04  " + activity.getString(2131624204)).setEnabled(false);
                    // The menu is shown here and every later entry is skipped, so a uid of 0 gets
                    // the entries added above plus the disabled one.
                    activity.showPopupMenu(menu, false);
                } else {
                    // The label resource is chosen from the current seen and starred flags, while
                    // actions 12 and 13 are bound either way.
                    activity.addMenuItem(menu, "\ud83d\udce9  "
                                    + activity.getString(message.seen ? 2131624446 : 2131624447))
                            .setOnMenuItemClickListener(new MessageMenuAction(activity, message, 12));
                    activity.addMenuItem(menu, "\u2b50  "
                                    + activity.getString(message.starred ? 2131624321 : 2131624426))
                            .setOnMenuItemClickListener(new MessageMenuAction(activity, message, 13));

                    Pattern pattern = Patterns.EMAIL_ADDRESS;
                    // Both sender entries need a sender matching Patterns.EMAIL_ADDRESS, so a
                    // fallback sender that is not an address gets neither.
                    if (pattern.matcher(sender).matches()) {
                        activity.addMenuItem(menu, "\ud83d\udcac  " + activity.getString(2131624303))
                                .setOnMenuItemClickListener(new SenderMenuAction(activity, sender, message));
                    }
                    if (pattern.matcher(sender).matches()) {
                        activity.addMenuItem(menu, "\ud83d\ude00  " + activity.getString(2131624311))
                                .setOnMenuItemClickListener(new SenderMenuAction(activity, message, sender, 0));
                    }

                    // The flag label is chosen from a boolean preference stored under a key built
                    // from the message and the active account.
                    String flagKey = MailCache.flagKey(message, activity.accountEmail);
                    activity.addMenuItem(menu, "\u2757  "
                                    + activity.getString(activity.accountManager.prefs.getBoolean(flagKey, false)
                                    ? 2131624461 : 2131624427))
                            .setOnMenuItemClickListener(new MessageMenuAction(activity, message, 1));
                    activity.addMenuItem(menu, "\u23f0  " + activity.getString(2131624460))
                            .setOnMenuItemClickListener(new MessageMenuAction(activity, message, 2));
                    activity.addMenuItem(menu, "\ud83d\udcc5  " + activity.getString(2131624433))
                            .setOnMenuItemClickListener(new MessageMenuAction(activity, message, 3));
                    activity.addMenuItem(menu, "\u21aa\ufe0f  " + activity.getString(2131624131))
                            .setOnMenuItemClickListener(new MessageMenuAction(activity, message, 4));

                    // Action 5 and the folder move entry are offered only for incoming messages.
                    if (!message.outgoing) {
                        activity.addMenuItem(menu, "\ud83d\udeab  " + activity.getString(2131624479))
                                .setOnMenuItemClickListener(new MessageMenuAction(activity, message, 5));

                        // Junk messages are offered a move back to the inbox, others a move to spam
                        boolean inJunk = "SPAM".equals(message.folder) || "TRASH".equals(message.folder);
                        // A message in SPAM or TRASH is offered a move to INBOX; any other folder,
                        // INBOX included, is offered a move to SPAM.
                        String destination = inJunk ? "INBOX" : "SPAM";
                        StringBuilder label;
                        int labelRes;
                        if (inJunk) {
                            label = new StringBuilder("\ud83d\udce5  ");
                            labelRes = 2131624253;
                        } else {
                            label = new StringBuilder("\ud83d\udeab  ");
                            labelRes = 2131624255;
                        }
                        activity.addMenuItem(menu, TextHelper.appendString(activity, labelRes, label))
                                .setOnMenuItemClickListener(new SenderMenuAction(activity, message, destination, 1));
                    }

                    // Lock entries skip an empty sender and the account's own address, compared
                    // ignoring case. SenderLockAction receives the current locked value read from
                    // preferences.
                    if (!sender.isEmpty() && !sender.equalsIgnoreCase(activity.accountEmail)) {
                        String lockKey = MailCache.senderLockKey(activity.accountEmail, sender);
                        boolean locked = activity.accountManager.prefs.getBoolean(lockKey, false);
                        StringBuilder label;
                        int labelRes;
                        if (locked) {
                            label = new StringBuilder("\ud83d\udd13  ");
                            labelRes = 2131624476;
                        } else {
                            label = new StringBuilder("\ud83d\udd12  ");
                            labelRes = 2131624432;
                        }
                        activity.addMenuItem(menu, TextHelper.appendString(activity, labelRes, label))
                                .setOnMenuItemClickListener(new SenderLockAction(activity, sender, locked));
                    }

                    activity.addMenuItem(menu, "\ud83d\udcc1  " + activity.getString(2131624337))
                            .setOnMenuItemClickListener(new MessageMenuAction(activity, message, 6));
                    // Outside TRASH the entry uses action 7 with one label; inside TRASH, action 9
                    // and a different label take its place.
                    if (!"TRASH".equals(message.folder)) {
                        activity.addMenuItem(menu, "\ud83d\uddd1\ufe0f  " + activity.getString(2131624449))
                                .setOnMenuItemClickListener(new MessageMenuAction(activity, message, 7));
                    } else {
                        activity.addMenuItem(menu, "\ud83d\uddd1\ufe0f  " + activity.getString(2131624199))
                                .setOnMenuItemClickListener(new MessageMenuAction(activity, message, 9));
                    }
                    activity.showPopupMenu(menu, false);
                }
                break;
            }
        }
    }
}
