/*
 * Login rejection raised with a fixed provider label, passing the login and transport failure to
 * the parent.
 */
package app.ui;

public final class YahooAuthException extends LoginRejectedException {
	public YahooAuthException(String login, Exception transportFailure) {
		super(login, "Yahoo", transportFailure);
	}
}
