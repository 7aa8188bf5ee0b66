package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.Collections;
import java.util.List;

import javax.mail.MessagingException;

public final class MailSendTask implements ThrowingTask, MessageCallback
{
    // MainActivity oppure nome utente, a seconda dell'uso
    public final Object activity;
    // RecipientFields oppure password, a seconda dell'uso
    public final Object holder;
    public final MailMessage message;
    public final boolean notify;

    public MailSendTask(Object activity, Object holder, MailMessage message, boolean notify)
    {
        this.activity = activity;
        this.holder = holder;
        this.message = message;
        this.notify = notify;
    }

    @Override
    public void onMessage(MailMessage message)
    {
        MainActivity h = (MainActivity) activity;
        h.runOnUiThread(new PostActionTask(2, h, (ChatViewHolder) holder, this.message, notify));
    }

    @Override
    public void run() throws MessagingException
    {
        List<MailMessage> list = Collections.singletonList(message);
        AttachmentWriter.writeAttachments((String) activity, (String) holder, list, notify);
    }
}
