/*
 * A click listener and Runnable for main-screen buttons, where kind picks the action. The actions
 * are: open a multi-file picker, toggle isOfflineLoaded and redraw local drafts, run a biometric
 * check, scroll the list to the top, prepare the translation engine, open a link, send the
 * composed message, or show the folder menu. run forwards to onClick, so one object can serve as a
 * view listener or as a button action.
 */
package app.ui;

import android.widget.Toast;

import com.rallavia.gurumail.R;

public final class MainMenuClickListener implements android.view.View.OnClickListener, Runnable {
    public final int kind;
    public final com.rallavia.gurumail.MainActivity owner;

    public final Object[] form;

    /**
     * form stays null here, so kind 7 must come from the send constructor; passing 7 to this one
     * would throw NullPointerException at form[0].
     */
    public MainMenuClickListener(com.rallavia.gurumail.MainActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.form = null;
    }

    // Composer send button
    public MainMenuClickListener(com.rallavia.gurumail.MainActivity owner, android.widget.EditText to, android.widget.EditText subject,
            MarkdownEditText body, String[] sendState, String reply, android.widget.CheckBox receipt, boolean hadDraft, String draftKey) {
        this.kind = 7;
        this.owner = owner;
        // The send branch reads these slots by index: to, subject, body, sendState, reply,
        // receipt, hadDraft, draftKey. It also hands the same array to both ActionRunnable
        // callbacks, so the slot order must not change.
        this.form = new Object[]{to, subject, body, sendState, reply, receipt, Boolean.valueOf(hadDraft), draftKey};
    }

    // As a button action (createPrimaryButton takes a Runnable)
    @Override
    public final void run() {
        // No branch reads the view, so a null view works for every kind.
        onClick(null);
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0: {
                com.rallavia.gurumail.MainActivity activity = owner;
                java.util.concurrent.ExecutorService backgroundExecutor3 = com.rallavia.gurumail.MainActivity.backgroundExecutor3;
                android.content.Intent picker = new android.content.Intent(android.content.Intent.ACTION_OPEN_DOCUMENT);
                picker.setType("*/*");
                picker.addCategory(android.content.Intent.CATEGORY_OPENABLE);
                picker.putExtra(android.content.Intent.EXTRA_ALLOW_MULTIPLE, true);
                // Persistable read grants let the chosen Uris stay readable after the picker
                // returns; the result arrives in the activity under request code 902.
                picker.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION | android.content.Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                // Starting the picker fails when no app handles ACTION_OPEN_DOCUMENT; that case is
                // reported with a toast instead of crashing.
                try {
                    activity.startActivityForResult(picker, 902);
                } catch (Exception ex) {
                    Toast.makeText(activity, "Nessuna app per scegliere file", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 1:
                owner.isOfflineLoaded = !owner.isOfflineLoaded;
                // Expanded rows are cleared before redrawing, so ids from the previous view are
                // not left expanded.
                owner.expandedIds.clear();
                owner.showLocalDrafts();
                break;
            case 2: {
                com.rallavia.gurumail.MainActivity activity = owner;
                java.util.concurrent.ExecutorService backgroundExecutor3 = com.rallavia.gurumail.MainActivity.backgroundExecutor3;
                activity.authenticateBiometric(new app.ui.MainActionRunnable(activity, 13), new app.ui.CacheEvictionTask(1));
                break;
            }
            case 3:
                if (owner.messageListView != null) {
                    owner.messageListView.scrollTo(0, 0);
                    // The scroll-to-top control is refreshed after the jump; both steps are
                    // skipped when the list view has not been built.
                    owner.updateScrollToTopVisibility();
                }
                break;
            case 4: {
                com.rallavia.gurumail.MainActivity activity = owner;
                java.util.concurrent.ExecutorService backgroundExecutor3 = com.rallavia.gurumail.MainActivity.backgroundExecutor3;
                activity.prepareTranslationEngine();
                break;
            }
            case 5: {
                com.rallavia.gurumail.MainActivity activity = owner;
                java.util.concurrent.ExecutorService backgroundExecutor3 = com.rallavia.gurumail.MainActivity.backgroundExecutor3;
                activity.openLink("https://mailvendor.example/", new app.ui.ActivityAction(activity, 18));
                break;
            }
            case 7: {
                // Send the message (kind 7: the folder pill passes 6, the default case) being composed (background, progress dialog, result on the UI thread)
                com.rallavia.gurumail.MainActivity activity = owner;
                android.widget.EditText to = (android.widget.EditText) form[0];
                android.widget.EditText subject = (android.widget.EditText) form[1];
                MarkdownEditText body = (MarkdownEditText) form[2];
                String[] sendState = (String[]) form[3];
                String recipients = to.getText().toString().trim();
                // An empty or whitespace-only To field shows an error and stops before sendState
                // is set, so the user can retry.
                if (recipients.isEmpty()) {
                    to.setError(activity.getString(R.string.manual_invalid_fields));
                    return;
                }
                // sendState[0] holds the recipients of a send in progress; while it is non-null,
                // further taps return here, which blocks duplicate sends.
                if (sendState[0] != null) {
                    return;
                }
                sendState[0] = recipients;
                // The body becomes HTML with one paragraph per line and is wrapped in the selected
                // background color and its contrasting text color.
                String html = HtmlStyles.wrapWithBackground(activity.bgColorSelected,
                        com.rallavia.gurumail.MainActivity.contrastingTextColor(activity.bgColorSelected),
                        android.text.Html.toHtml(body.getText(), android.text.Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL));
                // The draft is saved before the send starts.
                activity.saveDraft();
                activity.runMailOperation(
                        new AttachmentSender(activity, new java.util.ArrayList(activity.attachmentUris2), recipients,
                                subject.getText().toString(), body.getText().toString(), (String) form[4], html,
                                (android.widget.CheckBox) form[5]),
                        new mail.work.ActionRunnable(activity, 21, form),
                        activity.getString(R.string.send),
                        new mail.work.ActionRunnable(activity, 22, form));
                break;
            }
            default: {
                com.rallavia.gurumail.MainActivity activity = owner;
                java.util.concurrent.ExecutorService backgroundExecutor3 = com.rallavia.gurumail.MainActivity.backgroundExecutor3;
                if (activity.isMultiFolder()) {
                    // loadActiveAccount runs only when no account email is set, and if it fails
                    // the tap does nothing. Multi-folder mode also needs at least two accounts;
                    // otherwise it shows the add_two_accounts toast.
                    if (activity.accountEmail.isEmpty() && !activity.loadActiveAccount()) {
                        // No action.
                    } else if (activity.accountStore.listAccountAddresses().size() < 2) {
                        Toast.makeText(activity, R.string.add_two_accounts, Toast.LENGTH_SHORT).show();
                    } else {
                        activity.showFolderMenu(true);
                    }
                } else if (activity.accountEmail.isEmpty() && !activity.loadActiveAccount()) {
                    // No action.
                } else {
                    activity.showFolderMenu(false);
                }
                break;
            }
        }
    }
}
