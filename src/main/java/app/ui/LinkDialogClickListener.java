/*
 * Dialog button handler whose behaviour is chosen by mode. Mode 0 opens a link: any method other
 * than POST goes to a view intent, with a toast when that fails, while POST runs as a UrlAction
 * mail operation. Any other mode unblocks a sender by clearing its blocked flag, then redraws the
 * list, refreshes the mailbox and shows the hidden senders again.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;


public final class LinkDialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final String url;
    public final int mode;
    public final String method;
    public final MainActivity activity;

    /**
     * The sender argument is stored as method and replyToAddress as url. Mode 0 reads these fields
     * as an HTTP method and a link; other modes use them as the two parts of the blocked-contact
     * key.
     */
    public LinkDialogClickListener(MainActivity activity, String sender, String replyToAddress, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.method = sender;
        this.url = replyToAddress;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        String url = this.url;
        String method = this.method;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                if (!"POST".equals(method)) {
                    try {
                        activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
                        return;
                    } catch (Exception ignored) {
                        android.widget.Toast.makeText(activity, "Nessuna app disponibile per aprire il collegamento", android.widget.Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                activity.runMailOperation(new tasks.UrlAction(url, 5), new CloseDialogListener(activity, 9), null, null);
                return;
            default:
                activity.accountStore.messagePrefs.edit().putBoolean(MailStore.blockedContactKey(this.method, this.url), false).apply();
                activity.renderMailboxList();
                activity.refreshMailbox();
                activity.showHiddenSenders();
                return;
        }
    }
}
