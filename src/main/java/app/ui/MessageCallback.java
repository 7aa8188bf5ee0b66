/*
 * Callback that receives one MailMessage per call.
 */
package app.ui;

public interface MessageCallback {
	void onMessage(MailMessage mailMessage);
}
