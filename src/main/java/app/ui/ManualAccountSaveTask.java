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
	public final EditText displayNameField;
	public final Spinner securitySpinner;
	public final EditText emailField;
	public final EditText imapHostField;
	public final EditText smtpHostField;
	public final EditText usernameField;
	public final EditText loginNameField;
	public final EditText passwordField;
	public final EditText imapPortField;
	public final EditText smtpPortField;
	public final MainActivity activity;

	public ManualAccountSaveTask(MainActivity activity, EditText emailField, EditText imapHostField,
			EditText smtpHostField, EditText usernameField, EditText loginNameField, EditText passwordField,
			EditText displayNameField, EditText imapPortField, EditText smtpPortField, Spinner securitySpinner) {
		this.activity = activity;
		this.emailField = emailField;
		this.imapHostField = imapHostField;
		this.smtpHostField = smtpHostField;
		this.usernameField = usernameField;
		this.loginNameField = loginNameField;
		this.passwordField = passwordField;
		this.displayNameField = displayNameField;
		this.imapPortField = imapPortField;
		this.smtpPortField = smtpPortField;
		this.securitySpinner = securitySpinner;
	}

	@Override
	public final void run() {
		final MainActivity _this = activity;
		final EditText smtpPortField2 = imapPortField;
		String email = emailField.getText().toString().trim();
		String imapHost = imapHostField.getText().toString().trim();
		String smtpHost = smtpHostField.getText().toString().trim();
		String login = usernameField.getText().toString().trim();
		String userName = loginNameField.getText().toString().trim();
		String password = passwordField.getText().toString();
		String name = displayNameField.getText().toString();
		final int imapPort;
		final int smtpPort;
		try {
			imapPort = Integer.parseInt(smtpPortField2.getText().toString().trim());
			smtpPort = Integer.parseInt(smtpPortField.getText().toString().trim());
		} catch (NumberFormatException unused) {
			Toast.makeText(_this, R.string.manual_invalid_port, 1).show();
			return;
		}
		// Both hosts must be plain host names and both ports in the valid TCP range
		if (Patterns.EMAIL_ADDRESS.matcher(email).matches()
				&& imapHost.matches("[A-Za-z0-9][A-Za-z0-9.-]{0,252}") && !imapHost.endsWith(".")
				&& smtpHost.matches("[A-Za-z0-9][A-Za-z0-9.-]{0,252}") && !smtpHost.endsWith(".")
				&& imapPort >= 1 && imapPort <= 65535 && smtpPort >= 1 && smtpPort <= 65535
				&& !password.isEmpty()) {
			final ServerSettings settings = new ServerSettings("Manuale", imapHost, imapPort,
					smtpHost, smtpPort, securitySpinner.getSelectedItemPosition() == 1, false,
					login.isEmpty() ? email : login, userName.isEmpty() ? email : userName,
					name.isEmpty() ? password : name,
					false);
			final ServerSettings serverSettings2 = (ServerSettings) AttachmentWriter.accounts
					.get(email.trim().toLowerCase(Locale.ROOT));
			String trim2 = email;
			final String str = password;
			final AtomicReference counter = new AtomicReference();
			final AtomicReference atomicReference = counter;
			final String str2 = str;
			_this.runMailOperation(new ConnectTask(_this, trim2, settings, str2, atomicReference,
					serverSettings2), new FolderLoadRunnable(_this, trim2, str2, atomicReference,
							0),
					null, null);
			return;
		} else {
			Toast.makeText(_this, R.string.manual_invalid_fields, 1).show();
		}
	}
}
