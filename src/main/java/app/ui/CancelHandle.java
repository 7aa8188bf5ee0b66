package app.ui;

import java.util.List;
import java.util.Map;

// A move/delete waiting for its undo period: messages and credentials per account, target folder (or DELETE_FOREVER).
public final class CancelHandle {
    public final CancelToken token;
    public final Map<String, List<MailMessage>> messagesByAccount;
    public final Map<String, String[]> accounts;
    public final String action;

    public CancelHandle(long runAt, Map<String, List<MailMessage>> messagesByAccount, Map<String, String[]> accounts, String action) {
        this.token = new CancelToken(runAt);
        this.messagesByAccount = messagesByAccount;
        this.accounts = accounts;
        this.action = action;
    }
}
