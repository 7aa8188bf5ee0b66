package app.ui;

import android.net.Uri;

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;

import javax.mail.MessagingException;

// Background part of the composer's send button (MainMenuClickListener 9-arg ctor): sends with the attachments
public final class ComposeSendTask implements ThrowingTask {
    public final MainActivity activity;
    public final String to;
    public final String subject;
    public final String body;
    public final String reply;
    public final ArrayList files;
    public final String html;
    public final boolean receipt;

    public ComposeSendTask(MainActivity activity, String to, String subject, String body, String reply, ArrayList files, String html, boolean receipt) {
        this.activity = activity;
        this.to = to;
        this.subject = subject;
        this.body = body;
        this.reply = reply;
        this.files = files;
        this.html = html;
        this.receipt = receipt;
    }

    @Override
    public final void run() throws MessagingException {
        MainActivity activity = this.activity;
        ArrayList attachments = new ArrayList();
        for (Object item : this.files) {
            Uri uri = (Uri) item;
            AttachmentInfo info = new AttachmentInfo();
            info.fileName = activity.queryDisplayName(uri);
            String type = activity.getContentResolver().getType(uri);
            info.contentType = type != null ? type : "application/octet-stream";
            info.source = new AttachmentDataSource(activity, uri, info, 0);
            attachments.add(info);
        }
        AttachmentWriter.sendMessage(activity.accountEmail, activity.accountName, this.to, this.subject, this.body,
                this.reply, attachments, this.html, this.receipt);
    }
}
