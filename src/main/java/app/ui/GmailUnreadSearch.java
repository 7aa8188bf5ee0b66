package app.ui;

import com.sun.mail.iap.Argument;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.IMAPProtocol;

public final class GmailUnreadSearch implements MessageCallback, IMAPFolder.ProtocolCommand
{
    public final int mode;

    public GmailUnreadSearch(int mode)
    {
        this.mode = mode;
    }

    @Override
    public void onMessage(MailMessage message)
    {
        switch (mode)
        {
            case 1:
                break;
            
            default:
                break;
        }
    }
    
    // Ricerca Gmail (X-GM-RAW) dei messaggi non letti nella categoria Principale
    @Override
    public Object doCommand(IMAPProtocol p)
    {
        Argument args = new Argument();
        args.writeAtom("X-GM-RAW");
        args.writeString("category:primary is:unread");
        return p.command("UID SEARCH", args);
    }
}
