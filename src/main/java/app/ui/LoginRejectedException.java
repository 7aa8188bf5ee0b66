/*
 * Authentication failure raised when a provider rejects a login. It carries the username and keeps
 * the underlying exception reachable through JavaMail's next-exception chain.
 */
package app.ui;

import javax.mail.AuthenticationFailedException;

import androidx.activity.f_2;

public class LoginRejectedException
extends AuthenticationFailedException {
    public final String username;

    public LoginRejectedException(String username, String provider, Exception exception) {
        super(f_2.l(provider, " ha rifiutato l\u2019autenticazione. Controlla username e credenziali."));
        this.username = username;
        this.setNextException(exception);
    }
}
