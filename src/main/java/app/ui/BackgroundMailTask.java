/*
 * Writes attachments for one message off the caller's thread: run passes args[0], args[1], a
 * one-element list holding the message, and the flag to AttachmentWriter.writeAttachments. Any
 * MessagingException propagates to the caller. args must hold at least two entries.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.Collections;

import javax.mail.MessagingException;

public final class BackgroundMailTask implements ThrowingTask {
    public final MailMessage item;
    public final String[] args;
    public final boolean flag;

    public BackgroundMailTask(String[] args, MailMessage item, boolean flag) {
        this.args = args;
        this.item = item;
        this.flag = flag;
    }

    @Override
    public final void run() throws MessagingException {

        final String[] args = this.args;

        AttachmentWriter.writeAttachments(args[0], args[1], Collections.singletonList(this.item), this.flag);
    }
}
