/*
 * Plain mutable holder for one mail account's settings: incoming and SMTP credentials, signature,
 * SSL flag, and raw lists of folders, rules and queued items.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public final class AccountConfig {

    public String accountName;


    public String host;


    public String userName;

    public String password;


    public String smtpHost;

    public String smtpUser;

    public String smtpPassword;

    public String signature;

    public boolean useSsl;

    public List folders;


    public List rules;

    public ArrayList queue;

    public ArrayList pendingIds;
}
