/*
 * Fetches an account's messages on a worker thread while allowing only one such fetch per account
 * at a time. call() takes a per-account lock keyed by the lower-cased address and runs
 * MailSender.fetchMessages. On a mail or I/O error it resets the account's connection and tries
 * again, and the lock is released however the fetch ends.
 */
package app.ui;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

public final class LoginFetchTask implements Callable {

    public final MailCache cache;
    public final String password;
    public final String server;
    public final String account;
    public final boolean secure;
    public final boolean trusted;

    public LoginFetchTask(
            String account,
            String password,
            String host,
            MailCache cache,
            boolean useSsl,
            boolean allowUntrustedSsl) {
        this.account = account;
        this.password = password;
        this.server = host;
        this.cache = cache;
        this.secure = useSsl;
        this.trusted = allowUntrustedSsl;
    }

    @Override
    public Object call() throws Exception {
        // Locale.ROOT keeps the key the same whatever the device locale, so "User@X" and "user@x"
        // share one lock.
        String key = account.toLowerCase(Locale.ROOT);
        AccountLock lock = (AccountLock) MailSender.accountLocks.computeIfAbsent(key, new MapEntryFactory(2));
        // Only one fetch per account at a time; others wait until the lock is released
        synchronized (lock) {
            lock.waiters++;
            try {
                while (lock.busy) {
                    lock.wait();
                }
                lock.busy = true;
            } finally {
                lock.waiters--;
                lock.notifyAll();
            }
        }
        int attempts = 0;
        try {
            while (true) {
                try {
                    return MailSender.fetchMessages(account, password, server, cache, secure, trusted);
                } catch (AuthenticationFailedException e) {
                    // A failed login is never retried, but the connection is still reset so the
                    // next call starts fresh.
                    MailSender.resetConnection(key);
                    throw e;
                } catch (MessagingException | IOException e) {
                    // Retry once with a fresh connection
                    MailSender.resetConnection(key);
                    // For example, the first failure sees attempts 0, so attempts becomes 1 and
                    // the loop calls again; a second failure rethrows, giving at most two calls.
                    if (attempts >= 1) {
                        throw e;
                    }
                    attempts++;
                }
            }
        } finally {
            lock.release();
        }
    }
}
