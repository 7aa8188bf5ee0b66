/*
 * Validates a manual IMAP/SMTP account form and starts a connection attempt with it. Ports are
 * parsed, then the address, hosts, ports and password are checked; any failure shows a toast and
 * stops. On success it builds ServerSettings, looks up a known setup for the address, and hands a
 * connect task and a folder-load runnable to the activity's runMailOperation.
 */
package app.ui;

import android.util.Patterns;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public final class ManualAccountSaveTask implements Runnable {
	public final EditText smtpPasswordField;
	public final Spinner securitySpinner;
	public final EditText emailField;
	public final EditText imapHostField;
	public final EditText smtpHostField;
	public final EditText imapUserField;
	public final EditText smtpUserField;
	public final EditText passwordField;
	public final EditText imapPortField;
	public final EditText smtpPortField;
	public final MainActivity activity;

	public ManualAccountSaveTask(MainActivity activity, EditText emailField, EditText imapHostField,
			EditText smtpHostField, EditText imapUserField, EditText smtpUserField, EditText passwordField,
			EditText smtpPasswordField, EditText imapPortField, EditText smtpPortField, Spinner securitySpinner) {
		this.activity = activity;
		this.emailField = emailField;
		this.imapHostField = imapHostField;
		this.smtpHostField = smtpHostField;
		this.imapUserField = imapUserField;
		this.smtpUserField = smtpUserField;
		this.passwordField = passwordField;
		this.smtpPasswordField = smtpPasswordField;
		this.imapPortField = imapPortField;
		this.smtpPortField = smtpPortField;
		this.securitySpinner = securitySpinner;
	}

	@Override
	public final void run() {
		String email = emailField.getText().toString().trim();
		String imapHost = imapHostField.getText().toString().trim();
		String smtpHost = smtpHostField.getText().toString().trim();
		String imapUser = imapUserField.getText().toString().trim();
		String smtpUser = smtpUserField.getText().toString().trim();
		// Passwords are taken as typed; unlike the other fields they are not trimmed.
		String password = passwordField.getText().toString();
		String smtpPassword = smtpPasswordField.getText().toString();
		final int imapPort;
		final int smtpPort;
		// An empty or non-numeric port field throws here and ends the run with the invalid-port
		// toast.
		try {
			imapPort = Integer.parseInt(imapPortField.getText().toString().trim());
			smtpPort = Integer.parseInt(smtpPortField.getText().toString().trim());
		} catch (NumberFormatException unused) {
			Toast.makeText(activity, R.string.manual_invalid_port, Toast.LENGTH_LONG).show();
			return;
		}
		// Both hosts must be plain host names and both ports in the valid TCP range
		if (Patterns.EMAIL_ADDRESS.matcher(email).matches()
				&& imapHost.matches("[A-Za-z0-9][A-Za-z0-9.-]{0,252}") && !imapHost.endsWith(".")
				&& smtpHost.matches("[A-Za-z0-9][A-Za-z0-9.-]{0,252}") && !smtpHost.endsWith(".")
				&& imapPort >= 1 && imapPort <= 65535 && smtpPort >= 1 && smtpPort <= 65535
				&& !password.isEmpty()) {
			// Blank user names fall back to the email, an empty SMTP password falls back to the
			// main password, and spinner position 1 sets the boolean after the SMTP port.
			final ServerSettings settings = new ServerSettings("Manuale", imapHost, imapPort,
					smtpHost, smtpPort, securitySpinner.getSelectedItemPosition() == 1, false,
					imapUser.isEmpty() ? email : imapUser, smtpUser.isEmpty() ? email : smtpUser,
					smtpPassword.isEmpty() ? password : smtpPassword,
					false);
			// The lookup key is the address lowercased with the root locale, so addresses
			// differing only in case find the same entry.
			final ServerSettings known = (ServerSettings) AttachmentWriter.accounts
					.get(email.trim().toLowerCase(Locale.ROOT));
			// One holder is given to both the connect task and the folder-load runnable, so the
			// two share a single result slot.
			final AtomicReference result = new AtomicReference();
			activity.runMailOperation(new ConnectTask(activity, email, settings, password, result,
					known), new FolderLoadRunnable(activity, email, password, result,
							0),
					null, null);
			return;
		} else {
			Toast.makeText(activity, R.string.manual_invalid_fields, Toast.LENGTH_LONG).show();
		}
	}
}
