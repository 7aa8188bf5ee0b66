package app.actions;

import android.net.Uri;
import android.widget.Toast;

import app.ui.MailItem;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

public final class ActivityRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String fileName;
    public final Uri uri;
    public final MailItem attachment;

    public ActivityRunnable(MainActivity activity, String fileName, Uri uri, MailItem attachment, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.fileName = fileName;
        this.uri = uri;
        this.attachment = attachment;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (this.mode) {
            default:
                // Attachment saved (AttachmentDownloader): the save may start again; notification opens the file
                activity.isAttachmentSaving = false;
                activity.showAttachmentNotification(this.fileName, this.uri, this.attachment.mimeType, null);
                Toast.makeText(activity, R.string.attachment_saved, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
