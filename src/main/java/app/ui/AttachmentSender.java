/*
 * Builds one attachment entry per content Uri, then sends them as a single message. Each entry
 * gets a display name from the activity, a MIME type from the content resolver and a data source
 * that reads that Uri. The attachment list, the addressing fields, subject, body and the current
 * checkbox state go to AttachmentWriter.sendMessage. Because run can throw MessagingException, a
 * sending failure reaches whoever runs the task.
 */
package app.ui;

import android.net.Uri;
import android.widget.CheckBox;

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;

import javax.mail.MessagingException;

public final class AttachmentSender implements ThrowingTask {
    public final MainActivity activity;
    /**
     * Holds android.net.Uri objects with no element type; run casts each element, so any other
     * element type fails with ClassCastException.
     */
    public final ArrayList uris;
    public final String toAddress;
    public final String ccAddress;
    public final String bccAddress;
    public final String subject;
    public final String body;
    public final CheckBox receiptBox;

    public AttachmentSender(MainActivity activity, ArrayList uris, String toAddress, String ccAddress, String bccAddress, String subject, String body, CheckBox receiptBox) {
        this.activity = activity;
        this.uris = uris;
        this.toAddress = toAddress;
        this.ccAddress = ccAddress;
        this.bccAddress = bccAddress;
        this.subject = subject;
        this.body = body;
        this.receiptBox = receiptBox;
    }

    @Override
    public final void run() throws MessagingException {
        ArrayList attachments = new ArrayList<>();
        ArrayList uris = this.uris;
        int size = uris.size();
        MainActivity activity = this.activity;
        for (int i = 0; i < size; i++) {
            Uri uri = (Uri) uris.get(i);
            AttachmentInfo info = new AttachmentInfo();
            info.fileName = activity.queryDisplayName(uri);
            String type = activity.getContentResolver().getType(uri);
            // When the content resolver reports no type, the generic binary type is used, so every
            // attachment still has a content type.
            info.contentType = type != null ? type : "application/octet-stream";
            info.source = new AttachmentDataSource(activity, uri, info, 0);
            attachments.add(info);
        }
        String accountEmail = activity.accountEmail;
        String accountName = activity.accountName;
        // The checkbox is read when run executes, not when the sender is built, so a toggle made
        // after construction still counts.
        boolean receipt = this.receiptBox.isChecked();
        AttachmentWriter.sendMessage(accountEmail, accountName, toAddress, ccAddress, bccAddress, subject, attachments, body, receipt);
    }
}
