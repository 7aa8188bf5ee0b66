/*
 * Plain mutable holder for one message's text fields, identifiers, read flag and untyped lists; it
 * has no behaviour.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public final class MessageData {
    public ArrayList attachments;
    public List recipients;
    public List labels;
    public ArrayList references;
    public String sender, subject, body, date, label, messageId, threadId, folderName;
    public boolean read;
}
