/*
 * Handles two kinds of click, chosen by the constructor used. Mode 0 saves a quick reply typed
 * into a dialog: it checks both fields, writes a title, body and HTML entry into the shared JSON
 * array, saves the array through the activity and reopens the quick-replies list. Mode 1 builds
 * the popup menu for one message, adding items according to the message's state and wiring each
 * item to the listener that performs its action. The generic fields hold different objects in each
 * mode, and onClick casts them back to what its constructor stored.
 */
package app.ui;

import android.app.AlertDialog;
import android.text.Html;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MailPopupClickListener implements View.OnClickListener {
    /**
     * 0 selects the quick-reply editor and 1 the message popup; any value other than 0 takes the
     * popup branch.
     */
    public final int mode;

    /**
     * In mode 0 this is the index of the reply being edited, or negative for a new one. In mode 1
     * it is the message's list position, passed on to the translate listeners.
     */
    public final int position;

    public final TextView anchor;

    public final MainActivity activity;

    public final Object mail;

    public final Object view1;

    public final KeyEvent.Callback view2;

    public final Object container;

    /**
     * Quick-reply editor: position is the entry of jSONArray to replace, or negative to append.
     * The runnable is passed on when the list dialog is reopened.
     */
    public MailPopupClickListener(MainActivity activity, EditText editText, MarkdownEditText markdownEditText, int position, JSONArray jSONArray, AlertDialog alertDialog, Runnable runnable) {
        this.mode = 0;
        this.activity = activity;
        this.anchor = editText;
        this.mail = markdownEditText;
        this.position = position;
        this.view1 = jSONArray;
        this.view2 = alertDialog;
        this.container = runnable;
    }

    /**
     * Message popup: tv anchors the menu, tv1 and tv2 are handed to the Gemini and translate
     * listeners, and li is the container given to the translate toggle.
     */
    public MailPopupClickListener(MainActivity activity, TextView tv, MailMessage mailMessage, TextView tv1, TextView tv2, LinearLayout li, int position) {
        this.mode = 1;
        this.activity = activity;
        this.anchor = tv;
        this.mail = mailMessage;
        this.view1 = tv1;
        this.view2 = tv2;
        this.container = li;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        int i = this.mode;
        TextView view2;
        MainActivity activity = this.activity;
        switch (i) {
            case 0:
                EditText editText = (EditText) this.anchor;
                MarkdownEditText markdownEditText = (MarkdownEditText) this.mail;
                int position = this.position;
                JSONArray jSONArray = (JSONArray) this.view1;
                AlertDialog alertDialog = (AlertDialog) this.view2;
                Runnable runnable = (Runnable) this.container;
                String title = editText.getText().toString().trim();
                String body = markdownEditText.getText().toString().trim();
                // The name is checked before the body, so an empty name shows only the name error
                // even when the body is empty too.
                if (title.isEmpty()) {
                    editText.setError(activity.getString(R.string.quick_reply_name));
                    return;
                }
                if (body.isEmpty()) {
                    markdownEditText.setError(activity.getString(R.string.quick_reply_body));
                    return;
                }
                try {
                    // The html copy keeps the editor's formatting. Flag 1 is
                    // Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL, which wraps each line in its own
                    // paragraph.
                    JSONObject json = new JSONObject().put("title", title).put("body", body).put("html", Html.toHtml(markdownEditText.getText(), 1));
                    // A negative position appends. Otherwise JSONArray.put replaces the entry at
                    // that index; for example, position 2 overwrites the third reply.
                    if (position < 0) {
                        jSONArray.put(json);
                    } else {
                        jSONArray.put(position, json);
                    }
                    activity.saveQuickReplies(jSONArray);
                    // The editor closes only after a successful save, and the list reopens with
                    // the same runnable. Any failure leaves the dialog open and shows a toast.
                    alertDialog.dismiss();
                    activity.showQuickRepliesDialog(runnable);
                    return;
                } catch (Exception ex) {
                    Toast.makeText(activity, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                PopupMenu popupMenu = new PopupMenu(activity, this.anchor);
                MailMessage mail = (MailMessage) this.mail;
                view2 = (TextView) this.view1;
                TextView tv2 = (TextView) this.view2;
                LinearLayout linearLayout = (LinearLayout) this.container;
                int position2 = this.position;
                // Address actions use the sender address, or the active account key when the
                // message has none.
                String str = mail.address == null || mail.address.isEmpty() ? activity.activeAccountKey : mail.address;
                activity.addMenuItem(popupMenu, "🔊  " + activity.getString(R.string.offline_read)).setOnMenuItemClickListener(new MailMenuItemListener(activity, mail, 0));
                // Reading the translation offline is offered only when the message's account state
                // has a name, the same test that picks the Gemini read label.
                if (activity.resolveAccountState(mail).name != null) {
                activity.addMenuItem(popupMenu, "🔊  " + activity.getString(R.string.offline_read_translation)).setOnMenuItemClickListener(new MailMenuItemListener(activity, mail, 8));
                }
                activity.addMenuItem(popupMenu, "✨  Gemini").setOnMenuItemClickListener(new MailMenuItemListener(activity, mail, view2, tv2));
                // Mode 15 reaches the default branch of MailMenuItemListener, which copies str as
                // an address.
                activity.addMenuItem(popupMenu, "📧  " + activity.getString(R.string.tool_copy_address)).setOnMenuItemClickListener(new MailMenuItemListener(activity, str, 15));
                activity.addMenuItem(popupMenu, "📝  " + activity.getString(R.string.tool_copy_body)).setOnMenuItemClickListener(new MailMenuItemListener(activity, mail, 12));
                // Translation items appear only for incoming messages that have a tv2 view. The
                // label switches to "show original" once tv2 carries a tag.
                if (!mail.outgoing && tv2 != null) {
                    activity.addMenuItem(popupMenu, "🌐  " + activity.getString(tv2.getTag() != null ? R.string.translation_original : R.string.translate_email)).setOnMenuItemClickListener(new TranslateToggleListener(position2, linearLayout, tv2, view2, activity, mail));
                }
                if (!mail.outgoing && tv2 != null) {
                    MenuItem details = activity.addMenuItem(popupMenu, activity.describeTranslationPreference(false));
                    details.setOnMenuItemClickListener(new TranslateAllMenuListener(position2, view2, tv2, activity, mail));
                }
                // A uid of 0 marks a message that was just sent. It gets a disabled notice and the
                // menu is shown at this point, so none of the items below are offered.
                if (mail.uid == 0L) {
                    activity.addMenuItem(popupMenu, "🔄  " + activity.getString(R.string.mail_just_sent)).setEnabled(false);
                    activity.showFilteredMenu(popupMenu, false);
                    return;
                }
                activity.addMenuItem(popupMenu, "📩  " + activity.getString(mail.unread ? R.string.tool_mark_read : R.string.tool_mark_unread)).setOnMenuItemClickListener(new MailMenuItemListener(activity, mail, 13));
                activity.addMenuItem(popupMenu, "⭐  " + activity.getString(mail.flagged ? R.string.remove_favorites : R.string.tool_add_favorite)).setOnMenuItemClickListener(new MailMenuItemListener(activity, mail, 14));
                // Quick replies and reactions are offered only when str matches the standard
                // email-address pattern.
                if (Patterns.EMAIL_ADDRESS.matcher(str).matches()) {
                    activity.addMenuItem(popupMenu, "💬  " + activity.getString(R.string.quick_replies)).setOnMenuItemClickListener(new MenuActionListener2(activity, str, mail));
                }
                if (Patterns.EMAIL_ADDRESS.matcher(str).matches()) {
                    activity.addMenuItem(popupMenu, "😀  " + activity.getString(R.string.react_to_message)).setOnMenuItemClickListener(new MenuActionListener2(activity, mail, str, 0));
                }
                // The label reads the same important key that mode 1 toggles, so it offers remove
                // or add to match the stored flag.
                activity.addMenuItem(popupMenu, "❗  " + activity.getString(activity.accountStore.messagePrefs.getBoolean(MailStore.importantKey(activity.accountEmail, mail), false) ? R.string.tool_remove_important : R.string.tool_add_important)).setOnMenuItemClickListener(new MailMenuItemListener(activity, mail, 1));
                activity.addMenuItem(popupMenu, "⏰  " + activity.getString(R.string.tool_reminder)).setOnMenuItemClickListener(new MailMenuItemListener(activity, mail, 2));
                activity.addMenuItem(popupMenu, "🕒  " + activity.getString(R.string.tool_snooze)).setOnMenuItemClickListener(new MailMenuItemListener(activity, mail, 3));
                activity.addMenuItem(popupMenu, "📅  " + activity.getString(R.string.tool_calendar)).setOnMenuItemClickListener(new MailMenuItemListener(activity, mail, 4));
                activity.addMenuItem(popupMenu, "↪️  " + activity.getString(R.string.forward)).setOnMenuItemClickListener(new MailMenuItemListener(activity, mail, 5));
                if (!mail.outgoing) {
                    activity.addMenuItem(popupMenu, "🚫  " + activity.getString(R.string.tool_unsubscribe)).setOnMenuItemClickListener(new MailMenuItemListener(activity, mail, 6));
                    // Messages in spam or trash get a move-to-inbox item, and all others a
                    // move-to-spam item. The matching folder name is passed to
                    // MenuActionListener2.
                    boolean spamOrTrash = "SPAM".equals(mail.sourceBox) || "TRASH".equals(mail.sourceBox);
                    String target = spamOrTrash ? "INBOX" : "SPAM";
                    MenuItem moveOnMenuItemClickListener = activity.addMenuItem(
                            popupMenu,
                            androidx.activity.f_2.k(
                                    activity,
                                    spamOrTrash ? R.string.move_inbox : R.string.move_spam,
                                    spamOrTrash ? new StringBuilder("📥  ") : new StringBuilder("🚫  ")
                            )
                    );
                    moveOnMenuItemClickListener.setOnMenuItemClickListener(
                            new MenuActionListener2(activity, mail, target, 1)
                    );
                }
                // Blocking is offered only for a non-empty address that differs, ignoring case,
                // from the current account. The label and icon follow the stored block flag for
                // that contact.
                if (!str.isEmpty() && !str.equalsIgnoreCase(activity.accountEmail)) {
                    String key = MailStore.blockedContactKey(activity.accountEmail, str);
                    boolean isBlocked = activity.accountStore.messagePrefs.getBoolean(key, false);
                    int labelRes = isBlocked ? R.string.tool_unblock : R.string.tool_block;
                    MenuItem addMenuItem = activity.addMenuItem(
                            popupMenu,
                            androidx.activity.f_2.k(
                                    activity,
                                    labelRes,
                                    isBlocked ? new StringBuilder("🔓  ") : new StringBuilder("🔒  ")
                            )
                    );
                    addMenuItem.setOnMenuItemClickListener(new BlockMenuItemListener(activity, str, isBlocked));
                }
                activity.addMenuItem(popupMenu, "📁  " + activity.getString(R.string.routing_move)).setOnMenuItemClickListener(new MailMenuItemListener(activity, mail, 7));
                // Outside trash the delete item moves the message to trash (mode 9). Inside trash
                // it deletes permanently after confirmation (mode 10).
                if (!"TRASH".equals(mail.sourceBox)) {
                    activity.addMenuItem(popupMenu, "🗑️  " + activity.getString(R.string.tool_move_trash)).setOnMenuItemClickListener(new MailMenuItemListener(activity, mail, 9));
                } else {
                    activity.addMenuItem(popupMenu, "🗑️  " + activity.getString(R.string.mail_delete_forever)).setOnMenuItemClickListener(new MailMenuItemListener(activity, mail, 10));
                }
                activity.showFilteredMenu(popupMenu, false);
        }
    }
}
