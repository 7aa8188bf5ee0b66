/*
 * Runnable that applies mail fetched for one account back to the activity in one of two ways
 * chosen by kind. Kind 0 hands the account and the fetched list to MainActivity.refreshIfCurrent.
 * Any other kind copies loaded body, HTML, message id and attachments from the fetched list into
 * the matching messages already shown, then calls updateLocalArchiveProgress.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class MailRefreshTask2
        implements Runnable {

    public final int kind;
    public final com.rallavia.gurumail.MainActivity activity;
    public final String account;
    public final java.util.ArrayList<MailMessage> messages;

    public MailRefreshTask2(
            final com.rallavia.gurumail.MainActivity activity,
            final String account,
            final java.util.ArrayList<MailMessage> messages,
            final int kind) {

        this.kind = kind;
        this.activity = activity;
        this.account = account;
        this.messages = messages;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                String remoteAccount = account;
                java.util.ArrayList<MailMessage> fetched = messages;
                com.rallavia.gurumail.MainActivity.refreshIfCurrent(activity, remoteAccount, fetched);
                break;
            }
            default: {
                com.rallavia.gurumail.MainActivity local = activity;

                // Until attachmentsReady is set nothing is merged, and the progress update is
                // skipped as well.
                if (!local.attachmentsReady) {
                    break;
                }

                for (MailMessage current : (List<MailMessage>) local.messageList) {

                    // In multi-folder mode each message's account comes from messageAccounts,
                    // otherwise every message uses accountEmail. A null or case-insensitively
                    // different account skips the message, and account itself must not be null
                    // here.
                    String accountEmail = local.isMultiFolder()
                            ? local.messageAccounts.get(current)
                            : local.accountEmail;

                    if (accountEmail == null ||
                            !account.equalsIgnoreCase(accountEmail)) {
                        continue;
                    }

                    // Copy freshly loaded content into the matching displayed message
                    for (MailMessage remote : messages) {

                        // A match needs the same uid, uidValidity and folder, plus a fetched copy
                        // whose body isBodyLoaded accepts; a fetched copy without a loaded body
                        // leaves the shown message untouched.
                        if (current.uid == remote.uid &&
                                current.uidValidity == remote.uidValidity &&
                                current.folder.equals(remote.folder) &&
                                AttachmentWriter.isBodyLoaded(remote)) {

                            current.body = remote.body;
                            current.html = remote.html;
                            current.messageId = remote.messageId;
                            // A new list, so later changes to the fetched message's list do not
                            // appear in the shown message.
                            current.attachments =
                                    new ArrayList<>(remote.attachments);
                            current.hasAttachments = remote.hasAttachments;
                        }
                    }
                }

                local.updateLocalArchiveProgress();
            }
        }
    }
}
