/*
 * Callable that fetches a list for one account while holding a per-account Gate, so calls for the
 * same user, compared case-insensitively, run one at a time. The gate comes from
 * AccountRegistry.gates, keyed by the lower-cased user, and is released in finally on every path.
 * On authentication, I/O or messaging failures it calls resetConnection and applyBackoffOnError
 * before rethrowing.
 */
package app.ui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

public final class LoginCallable implements Callable {
    public final String user;
    public final String password;
    public final String host;
    public final MailStore store;
    public final boolean secure;
    public final boolean debug;

    public LoginCallable(String user, String password, String host, MailStore store, boolean secure, boolean debug) {
        this.user = user;
        this.password = password;
        this.host = host;
        this.store = store;
        this.secure = secure;
        this.debug = debug;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws Exception {
        String password = this.password;
        String host = this.host;
        MailStore mailStore = this.store;
        boolean secure = this.secure;
        boolean debug = this.debug;
        String accountKey = this.user.toLowerCase(Locale.ROOT);
        // computeIfAbsent creates a gate only on the first call for this key; later calls share
        // that gate.
        Gate gate = (Gate) AccountRegistry.gates.computeIfAbsent(accountKey, new ObjectFactory(4));
        gate.acquire();
        ArrayList list;
        try {
            // Called under the gate with the user in its original case, while the gate and
            // resetConnection use the lower-cased key.
            MailAppUtils.clearUntilState(this.user);
            try {
                list = AccountRegistry.fetchList(this.user, password, host, mailStore, secure, debug);
            } catch (LoginRejectedException e) {
                throw e;
            } catch (AuthenticationFailedException e2) {
                AccountRegistry.resetConnection(accountKey);
                MailAppUtils.applyBackoffOnError(this.user, e2);
                // The caller receives the exception built by authFailure, with the original
                // AuthenticationFailedException passed into it.
                throw AccountRegistry.authFailure(this.user, AccountRegistry.accountDetails(this.user), e2);
            } catch (IOException | MessagingException e3) {
                AccountRegistry.resetConnection(accountKey);
                MailAppUtils.applyBackoffOnError(this.user, e3);
                throw e3;
            }
        } finally {
            gate.release();
        }
        return list;
    }
}
