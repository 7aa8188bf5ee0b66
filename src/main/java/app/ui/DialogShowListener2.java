/*
 * Runs when an account dialog appears. It styles the dialog through the activity and attaches
 * click handlers to two of its buttons. The email, password and host fields and the SSL check box
 * the dialog was built with are passed on to the positive-button handler.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.rallavia.gurumail.MainActivity;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {
	public final MainActivity activity;
	public final AlertDialog dialog;
	public final EditText emailField;
	public final EditText passwordField;
	public final EditText hostField;
	public final CheckBox sslCheckBox;

	public DialogShowListener2(MainActivity address, AlertDialog alertDialog, EditText emailInput,
			EditText passwordInput, EditText hostInput, CheckBox view) {
		activity = address;
		dialog = alertDialog;
		emailField = emailInput;
		passwordField = passwordInput;
		hostField = hostInput;
		sslCheckBox = view;
	}

	@Override
	public final void onShow(DialogInterface dialogInterface) {
		MainActivity mainActivity = activity;
		AlertDialog alertDialog = dialog;
		mainActivity.styleDialog(alertDialog);
		// Button -1 is the positive button; buttons exist only once the dialog is shown, and
		// setting a listener now replaces the default one, so a click no longer closes the dialog
		// by itself.
		alertDialog.getButton(-1).setOnClickListener(
				new MailActionListener(mainActivity, emailField, passwordField, hostField, sslCheckBox, alertDialog, 2));
		// -3 is the neutral button.
		alertDialog.getButton(-3)
				.setOnClickListener(new ActionDialogListener(mainActivity, alertDialog, 1));
	}
}
