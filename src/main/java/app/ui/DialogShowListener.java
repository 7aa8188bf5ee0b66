/*
 * Applies the activity's dialog styling each time the dialog is shown, reaching the activity
 * through the builder that created it, so styling runs once the dialog's views exist.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogShowListener implements DialogInterface.OnShowListener {
	public final ActivityAlertBuilder owner;
	public final AlertDialog dialog;

	public DialogShowListener(ActivityAlertBuilder owner, AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onShow(DialogInterface dialogInterface) {
		owner.activity.styleDialog(dialog);
	}
}
