/*
 * Click listener whose kind picks one of four jobs, with its four Object slots cast to different
 * types for each job. Kind 0 runs one entry of a message action panel: it closes the panel, then
 * copies text, toggles stored flags, opens a composer or picker, or starts background mail work
 * for a single message. Kind 1 saves a newly named sticker and inserts it into a compose body.
 * Kind 2 validates and stores Gemini settings. Any other kind, which the last constructor sets to
 * 3, marks a library sticker as used and inserts its prompt.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.Collections;

import org.json.JSONArray;

public final class MailActionListener
        implements View.OnClickListener {

    /**
     * Chooses the branch in onClick: 0, 1 and 2 have their own cases, and every other value,
     * including the 3 set by the stickerId constructor, reaches the default case.
     */
    public final int kind;
    public final com.rallavia.gurumail.MainActivity activity;

    /**
     * The meaning of view, value, target, extra and callback depends on kind. Kind 0: panel,
     * action name, account, message, trash Runnable. Kind 1: name input, encoded sticker, body,
     * dialog, refresh task. Kind 2: key input, text model input, speech model input, enabled
     * checkbox, dialog. Default: dialog holder array, sticker id, prompt, body, refresh task.
     * Objects of other types make the casts in onClick throw ClassCastException.
     */
    public final Object view;
    public final Object value;
    public final Object target;
    public final Object extra;

    public final Object callback;

    /**
     * General constructor; the caller must pass objects of the types that the chosen kind's case
     * casts to.
     */
    public MailActionListener(
            final com.rallavia.gurumail.MainActivity activity,
            final android.view.View view,
            final Object value,
            final Object target,
            final Object extra,
            final Object callback,
            final int kind) {

        this.kind = kind;
        this.activity = activity;
        this.view = view;
        this.value = value;
        this.target = target;
        this.extra = extra;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                final MainActivity activity = this.activity;
                final SlidingPanel panel =
                        (SlidingPanel) view;

                final String action =
                        (String) value;

                final String account =
                        (String) target;

                final MailMessage message =
                        (MailMessage) extra;

                final Runnable callback =
                        (Runnable) this.callback;

                // The panel is closed for every action, including those that stop early below.
                panel.dismiss(false);

                // Trash only runs the supplied callback, so it works even with a null message;
                // every other action needs one.
                if ("trash".equals(action)) {
                    callback.run();
                    return;
                }

                if (message == null) {
                    return;
                }

                // From here action must not be null, since a switch on a null String throws
                // NullPointerException; an action name with no case does nothing.
                switch (action) {

                    case "snooze": {
                        // Snooze and reminder share the date picker and differ only in the last
                        // ScheduleTimeConsumer argument, which is 1 here and 0 for reminder.
                        activity.showDatePicker(
                                new ScheduleTimeConsumer(
                                        activity,
                                        account,
                                        message,
                                        1));
                        break;
                    }

                    case "reaction": {
                        activity.showReactionPicker(
                                message.address,
                                message);
                        break;
                    }

                    case "forward": {
                        // Forwarding needs the body text; when it is null or empty a long toast is
                        // shown and the composer is not opened.
                        if (message.body == null ||
                                message.body.isEmpty()) {

                            Toast.makeText(
                                    activity,
                                    R.string.translation_load_first,
                                    Toast.LENGTH_LONG
                            ).show();

                            break;
                        }

                        String originalSubject =
                                message.subject == null
                                        ? ""
                                        : message.subject;

                        // Case-insensitive check of the first four characters: "FWD: News" stays
                        // as it is, "News" becomes "Fwd: News", and a null or empty subject
                        // becomes "Fwd: ".
                        String forwardSubject =
                                originalSubject
                                        .regionMatches(
                                                true,
                                                0,
                                                "Fwd:",
                                                0,
                                                4)
                                        ? originalSubject
                                        : "Fwd: "
                                        + originalSubject;

                        // The quoted block follows two leading newlines and holds a header line,
                        // the sender's name and address, the subject, a blank line and then the
                        // full body.
                        String forwardText =
                                "\n\n--- "
                                        + activity.getString(
                                        R.string.mail_forward_header)
                                        + " ---\n"
                                        + activity.getString(
                                        R.string.mail_from)
                                        + ": "
                                        + message.from
                                        + " <"
                                        + message.address
                                        + ">\n"
                                        + activity.getString(
                                        R.string.mail_subject)
                                        + ": "
                                        + message.subject
                                        + "\n\n"
                                        + message.body;

                        // The recipient starts empty, so the user picks one in the composer.
                        activity.openComposer(
                                "",
                                forwardSubject,
                                null,
                                forwardText,
                                false,
                                false);

                        break;
                    }

                    case "calendar": {
                        activity.addToCalendar(message);
                        break;
                    }

                    case "important": {
                        // Toggle: a missing key reads as false, so the first tap stores true and
                        // the next stores false; reading and writing use the same importantKey, so
                        // the two stay in step.
                        boolean enabled =
                                !activity
                                        .accountStore
                                        .messagePrefs
                                        .getBoolean(
                                                MailStore.importantKey(
                                                        account,
                                                        message),
                                                false);

                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background.
                        activity
                                .accountStore
                                .messagePrefs
                                .edit()
                                .putBoolean(
                                        MailStore.importantKey(
                                                account,
                                                message),
                                        enabled)
                                .apply();

                        Toast.makeText(
                                activity,
                                R.string.tool_saved,
                                Toast.LENGTH_SHORT
                        ).show();

                        break;
                    }

                    case "reminder": {
                        activity.showDatePicker(
                                new ScheduleTimeConsumer(
                                        activity,
                                        account,
                                        message,
                                        0));
                        break;
                    }

                    case "toggle_read": {
                        // A null result from loadAccount skips the update without any message.
                        String[] unreadAccount =
                                activity
                                        .accountStore
                                        .loadAccount(account);

                        if (unreadAccount != null) {
                            // Elements 0 and 1 of the loaded account are the values the reply
                            // branch stores as accountEmail and accountName; the last argument is
                            // the message's current unread flag.
                            activity.setMessagesReadState(
                                    unreadAccount[0],
                                    unreadAccount[1],
                                    java.util.Collections.singletonList(message),
                                    message.unread);
                        }
                        break;
                    }

                    case "block_contact": {
                        // Same guard as reply: it needs an account, an incoming message and an
                        // address that matches Patterns.EMAIL_ADDRESS, otherwise nothing happens
                        // and no toast is shown.
                        if (account == null ||
                                message.outgoing ||
                                message.address == null ||
                                !android.util.Patterns
                                        .EMAIL_ADDRESS
                                        .matcher(message.address)
                                        .matches()) {

                            break;
                        }

                        // The block is stored as a true flag under a key built from the account
                        // and the sender address, and then the mailbox list is redrawn.
                        activity
                                .accountStore
                                .messagePrefs
                                .edit()
                                .putBoolean(
                                        MailStore.blockedContactKey(
                                                account,
                                                message.address),
                                        true)
                                .apply();

                        Toast.makeText(
                                activity,
                                R.string.mail_blocked,
                                Toast.LENGTH_LONG
                        ).show();

                        activity.renderMailboxList();
                        break;
                    }

                    case "favorite": {
                        String[] favoriteAccount =
                                activity
                                        .accountStore
                                        .loadAccount(account);

                        if (favoriteAccount == null) {
                            break;
                        }

                        // The new state is the opposite of the current flag, and the same value
                        // goes both to the background task and to the ResultRunnable given to
                        // runMailOperation.
                        boolean enabled = !message.flagged;

                        BackgroundMailTask favoriteOperation =
                                new BackgroundMailTask(
                                        favoriteAccount,
                                        message,
                                        enabled);

                        activity.runMailOperation(
                                favoriteOperation,
                                new ResultRunnable(
                                        activity,
                                        message,
                                        enabled),
                                null,
                                null);

                        break;
                    }

                    case "reply": {
                        // Only an incoming message with a valid address can be answered; anything
                        // else ends the action without feedback.
                        if (account == null ||
                                message.outgoing ||
                                message.address == null ||
                                !android.util.Patterns
                                        .EMAIL_ADDRESS
                                        .matcher(message.address)
                                        .matches()) {

                            break;
                        }

                        String[] replyAccount =
                                activity
                                        .accountStore
                                        .loadAccount(account);

                        if (replyAccount == null) {
                            Toast.makeText(
                                    activity,
                                    R.string.account_unavailable,
                                    Toast.LENGTH_LONG
                            ).show();
                            break;
                        }

                        // The activity's active account becomes the one that received the message,
                        // before the draft check runs.
                        activity.accountEmail =
                                replyAccount[0];
                        activity.accountName =
                                replyAccount[1];
                        activity.accountStore
                                .setActiveAccount(
                                        replyAccount[0]);

                        String replySubject =
                                message.subject == null
                                        ? ""
                                        : message.subject;

                        // Case-insensitive check of the first three characters: "RE: Hi" is kept,
                        // "Hi" becomes "Re: Hi", and a null or empty subject becomes "Re: ".
                        if (!replySubject.regionMatches(
                                true,
                                0,
                                "Re:",
                                0,
                                3)) {

                            replySubject =
                                    "Re: "
                                            + replySubject;
                        }

                        // The address, the prefixed subject and the message's messageId are handed
                        // over, and checkSavedDraft decides what to open.
                        activity.checkSavedDraft(
                                message.address,
                                replySubject,
                                message.messageId);

                        break;
                    }

                    case "quick_reply": {
                        // Unlike reply, quick reply runs no account or address check and passes
                        // the subject without a prefix, possibly null.
                        activity.showQuickReplyDialog(
                                message.address,
                                message.subject,
                                message.messageId);

                        break;
                    }

                    case "copy_body": {
                        int resource;
                        // Only a loaded, non-empty body is copied; otherwise the clipboard is left
                        // unchanged and the toast says the text is still loading.
                        if (message.body != null &&
                                !message.body.isEmpty()) {

                            ClipboardManager
                                    clipboard =
                                    (ClipboardManager)
                                            activity
                                                    .getSystemService(
                                                            Context
                                                                    .CLIPBOARD_SERVICE);
                            clipboard.setPrimaryClip(
                                    ClipData.newPlainText(
                                            "Testo email",
                                            message.body));

                            resource =
                                    R.string.mail_copied_body;
                        } else {
                            resource =
                                    R.string.mail_text_loading;
                        }
                        Toast.makeText(
                                activity,
                                resource,
                                Toast.LENGTH_SHORT
                        ).show();
                        break;
                    }

                    case "copy_address": {
                        ClipboardManager
                                clipboard =
                                (ClipboardManager)
                                        activity
                                                .getSystemService(
                                                        Context
                                                                .CLIPBOARD_SERVICE);
                        // The address is copied as stored, without the check that the reply and
                        // block branches apply.
                        clipboard.setPrimaryClip(
                                ClipData.newPlainText(
                                        "Indirizzo email",
                                        message.address));
                        Toast.makeText(
                                activity,
                                R.string.mail_copied_address,
                                Toast.LENGTH_SHORT
                        ).show();
                        break;
                    }
                }
                break;
            }
            case 1: {
                final MainActivity activity = this.activity;
                final EditText nameInput = (EditText) view;
                final String encodedSticker = (String) value;
                final EditText body = (EditText) target;
                final Runnable refreshTask = (Runnable) callback;
                final AlertDialog dialog = (AlertDialog) extra;

                // The trimmed name must not be empty; the error is shown on the input field and
                // the dialog stays open.
                String name = nameInput.getText().toString().trim();
                if (name.isEmpty()) {
                    nameInput.setError(activity.getString(R.string.sticker_name_hint));
                    return;
                }
                try {
                    SharedPreferences appearance = activity.getSharedPreferences("appearance", Context.MODE_PRIVATE);
                    // If addSticker or any later step throws, the catch shows a long error toast
                    // and the dialog stays open.
                    MailAppUtils.addSticker(appearance, name, encodedSticker);
                    // The saved range is read from activity.messageOffset and activity.itemHeight
                    // and clamped to the body. Example with body length 10, start 15, end 3: start
                    // = min(15, 10) = 10, end = max(10, min(3, 10)) = 10, so the caret sits at 10.
                    // The clamps keep 0 ≤ start ≤ end ≤ length, which setSelection requires, and
                    // the range is set before insertSticker receives the body.
                    int requestedStart = activity.messageOffset;
                    int requestedEnd = activity.itemHeight;
                    int start = Math.max(0, Math.min(requestedStart, body.length()));
                    int end = Math.max(start, Math.min(requestedEnd, body.length()));
                    body.setSelection(start, end);
                    activity.insertSticker(body, encodedSticker, refreshTask);
                    // The dialog is dismissed only once insertion has finished without an
                    // exception.
                    dialog.dismiss();
                    Toast.makeText(activity, R.string.sticker_added, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    Toast.makeText(activity, R.string.sticker_error, Toast.LENGTH_LONG).show();
                }
                break;
            }

            case 2: {
                final MainActivity activity = this.activity;
                final EditText keyInput = (EditText) this.view;
                final EditText textModelInput =
                        (EditText) this.value;
                final EditText speechModelInput =
                        (EditText) this.target;
                final CheckBox enabledCheck =
                        (CheckBox) this.extra;
                final AlertDialog dialog =
                        (AlertDialog) this.callback;

                String apiKey =
                        keyInput.getText()
                                .toString()
                                .trim();

                String textModel =
                        textModelInput.getText()
                                .toString()
                                .trim();

                String speechModel =
                        speechModelInput.getText()
                                .toString()
                                .trim();

                // Invalid when the feature is enabled and the key fails isValidApiKey, when a
                // non-empty key fails it even while the feature is disabled, or when either model
                // name fails isValidModelName. A disabled feature with an empty key therefore
                // passes as long as both model names are valid.
                boolean invalidSettings =

                        (enabledCheck.isChecked() &&
                                !MailAppUtils
                                        .isValidApiKey(
                                                apiKey))

                                || (!apiKey.isEmpty() &&
                                !MailAppUtils
                                        .isValidApiKey(
                                                apiKey))

                                || !MailAppUtils
                                .isValidModelName(
                                        textModel)

                                || !MailAppUtils
                                .isValidModelName(
                                        speechModel);

                // Nothing is saved and the dialog stays open with the entered values.
                if (invalidSettings) {
                    Toast.makeText(
                            activity,
                            R.string
                                    .gemini_invalid_settings,
                            Toast.LENGTH_LONG
                    ).show();
                    return;
                }

                try {
                    // The key is saved before the other settings, so if this throws the method
                    // returns and the appearance preferences keep their old values.
                    activity.accountStore
                            .saveGeminiKey(
                                    apiKey);
                } catch (Exception ex) {
                    Toast.makeText(
                            activity,
                            R.string
                                    .gemini_failed,
                            Toast.LENGTH_LONG
                    ).show();
                    return;
                }

                SharedPreferences appearance =
                        activity.getSharedPreferences(
                                "appearance",
                                Context
                                        .MODE_PRIVATE);

                // The enabled flag and both model names go to the "appearance" preferences, while
                // the key is stored separately through accountStore.
                appearance.edit()
                        .putBoolean(
                                "gemini_enabled",
                                enabledCheck
                                        .isChecked())
                        .putString(
                                "gemini_text_model",
                                textModel)
                        .putString(
                                "gemini_speech_model",
                                speechModel)
                        .apply();

                // Both activity caches are cleared once the new settings are stored, before the
                // dialog closes.
                activity.imageCache2
                        .evictAll();

                activity.cacheStats.clear();

                dialog.dismiss();
                break;
            }
            default: {
                final MainActivity activity = this.activity;
                final String stickerId = (String) value;
                final AlertDialog[] dialogRef = (AlertDialog[]) view;
                final EditText body = (EditText) extra;
                final String prompt = (String) target;
                final Runnable refreshTask = (Runnable) callback;
                try {
                    SharedPreferences appearance = activity.getSharedPreferences("appearance", Context.MODE_PRIVATE);
                    // The library is loaded, changed in memory and written back; any JSON or
                    // storage error falls through to the error toast.
                    JSONArray library = MailAppUtils.loadStickerLibrary(appearance);
                    // Mark the chosen sticker as recently used
                    for (int index = 0; index < library.length(); index++) {
                        // Only the first entry with a matching id gets the current time under
                        // "used"; with no match the library is saved back unchanged.
                        if (stickerId.equals(library.getJSONObject(index).optString("id"))) {
                            library.getJSONObject(index).put("used", System.currentTimeMillis());
                            break;
                        }
                    }
                    MailAppUtils.saveStickerLibrary(appearance, library);
                    // The holder slot may still be empty, so the dialog is dismissed only if one
                    // has been stored there.
                    if (dialogRef[0] != null) {
                        dialogRef[0].dismiss();
                    }
                    // The prompt, not the sticker id, is what gets inserted into the body.
                    activity.insertSticker(body, prompt, refreshTask);
                } catch (Exception ex) {
                    Toast.makeText(activity, R.string.sticker_error, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * Kind 1 constructor: the dialog goes into extra and the refresh task into callback, matching
     * the casts in case 1.
     */
    public MailActionListener(
            final MainActivity activity,
            final EditText nameInput,
            final String encodedSticker,
            final EditText body,
            final Runnable refreshTask,
            final AlertDialog dialog) {

        this.kind = 1;
        this.activity = activity;
        this.view = nameInput;
        this.value = encodedSticker;
        this.target = body;
        this.callback = refreshTask;
        this.extra = dialog;
    }

    /**
     * Sets kind 3, which has no case of its own and so runs the default branch; the dialog holder
     * array is stored in view.
     */
    public MailActionListener(
            final MainActivity activity,
            final String stickerId,
            final AlertDialog[] dialogRef,
            final EditText body,
            final String prompt,
            final Runnable refreshTask) {

        this.kind = 3;
        this.activity = activity;
        this.value = stickerId;
        this.view = dialogRef;
        this.extra = body;
        this.target = prompt;
        this.callback = refreshTask;
    }
}
