/*
 * IMAP protocol command that runs UID SEARCH with Gmail's X-GM-RAW extension for unread messages
 * in the primary category. The same class also implements MessageCallback.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;
import com.sun.mail.iap.Argument;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.IMAPProtocol;

import java.util.concurrent.ConcurrentHashMap;

public final class UnreadSearchCommand
implements MessageCallback,
IMAPFolder.ProtocolCommand {
    public final int mode;

    public UnreadSearchCommand(int mode) {
        this.mode = mode;
    }

    @Override
    public void onMessage(MailMessage mailMessage) {
        switch (this.mode) {
            case 1: {
                ConcurrentHashMap cache = AttachmentWriter.cache;
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public Object doCommand(IMAPProtocol iMAPProtocol) {
        Argument argument = new Argument();
        argument.writeAtom("X-GM-RAW");
        argument.writeString("category:primary is:unread");
        // Returns the raw server responses from the command and leaves parsing the matching UIDs
        // to the caller.
        return iMAPProtocol.command("UID SEARCH", argument);
    }
}
