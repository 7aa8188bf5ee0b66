/*
 * Dialog listener that acts on one mail message, chosen by kind. Kind 0 opens a reply composer.
 * Kind 1 sends a reply built from the signature text through a background mail operation. Kinds 2
 * and up translate the message, with the last flag false for kind 2 and true otherwise. The first
 * constructor fixes kind 0, the third fixes kind 1, and the second takes kind as given.
 */
package app.ui;

import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.widget.TextView;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

public final class ReplyDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String account;
    public final MailMessage email;
    public final String folder;
	public final int kind;

    public ReplyDialogClickListener(MainActivity activity, String account, MailMessage email, String folder) {
        this.kind = 0;
        this.activity = activity;
        this.account = account;
        this.email = email;
        this.folder = folder;
    }

    /**
     * The two TextViews and the int are accepted but not stored, so only kind, message, account
     * and folder affect the click.
     */
    public ReplyDialogClickListener(MainActivity mainActivity, MailMessage email, TextView textView, TextView textView2, int n, String account, String folder, int kind) {
		this.kind = kind;
        this.activity = mainActivity;
        this.email = email;
        this.account = account;
        this.folder = folder;
    }

    public ReplyDialogClickListener(MainActivity activity, MailMessage email, String account, String folder) {
        this.kind = 1;
        this.activity = activity;
		this.email = email;
        this.account = account;
        this.folder = folder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        String account = this.account;
		String folderFinal = this.folder;
        switch (kind) {
            case 0: {
                String accountEmail = activity.accountEmail;
                // The reply is dropped with a notice if the account was switched after the dialog
                // opened, so it cannot be sent from the wrong account.
                if (!account.equalsIgnoreCase(accountEmail)) {
                    Toast.makeText(activity, R.string.gemini_account_changed, Toast.LENGTH_LONG).show();
                    return;
                }
                MailMessage messageEmail = this.email;
                String subject = (messageEmail.subject != null)?email.subject:"";
                // "Re: " is added unless the subject already starts with "Re:" in any case. E.g.
                // "Hi" becomes "Re: Hi", while "re: Hi" stays as it is.
                activity.openComposer(messageEmail.address, !subject.regionMatches(true, 0, "Re:", 0, 3) ? ("Re: "+subject) : subject, messageEmail.messageId, folderFinal, true, false);
            }
                break;
            case 1:{
                String sender = activity.accountEmail;
                String accountName = activity.accountName;
                MailMessage email = this.email;
                String subject = (email.subject != null) ? email.subject : "";
                if (!subject.regionMatches(true, 0, "Re:", 0, 3)) subject = "Re: " + subject;
                CharSequence appendSignature = activity.appendSignature(account, sender);
                // U+FFFC placeholders, which mark embedded objects such as images in spanned text,
                // are stripped from the plain-text part. The HTML part is built from the same
                // spanned text.
                String plainText = appendSignature.toString().replace("\ufffc", "").toString();
                String htmlBody = Html.toHtml(new SpannableStringBuilder(appendSignature), Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL);
                // The reply is handed to runMailOperation with the shown failure message. A
                // CloseDialogListener of kind 11 is passed along with it.
                activity.runMailOperation(
                        new MessageIdFetcher(sender, accountName, folderFinal, subject, plainText, email, htmlBody),
                        new CloseDialogListener(activity, 11),
                        activity.getString(R.string.reaction_not_confirmed),
                        null
                        );

            }
                break;
            case 2: activity.translateMessage(this.email, this.account, this.folder, false, false);
                break;
            default: activity.translateMessage(email, account, folderFinal, true, false);
                break;
        }
    }
}
