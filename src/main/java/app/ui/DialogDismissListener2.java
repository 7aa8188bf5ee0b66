/*
 * Clears MainActivity's reference to a dialog or player when it is dismissed, but only if the
 * field still points at this object. A newer dialog that has replaced it is therefore left alone.
 * Kinds 0 to 2 null out one dialog field each. Kind 3 releases audio focus, and any other kind
 * stops speech if the dismissed player is the current one.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.rallavia.gurumail.MainActivity;

public final class DialogDismissListener2 implements DialogInterface.OnDismissListener {

	public final int kind;
	public final MainActivity activity;
	public final Object target;

	public DialogDismissListener2(MainActivity activity, Object target, int kind) {
		this.kind = kind;
		this.activity = activity;
		this.target = target;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		int kind = this.kind;
		switch (kind) {
			case 0: {
				AlertDialog dialog = (AlertDialog) target;
				MainActivity activity = this.activity;
				if (activity.currentDialog == dialog) {
					activity.currentDialog = null;
					return;
				}
				break;
			}
			case 1: {
				AlertDialog dialog = (AlertDialog) target;
				MainActivity activity = this.activity;
				if (activity.confirmDialog == dialog) {
					activity.confirmDialog = null;
					return;
				}
				break;
			}
			case 2: {
				AlertDialog dialog = (AlertDialog) target;
				MainActivity activity = this.activity;
				if (activity.activeDialog == dialog) {
					activity.activeDialog = null;
					return;
				}
				break;
			}
			case 3: {
				AlertDialog dialog = (AlertDialog) target;
				if (this.activity.progressDialog == dialog) {
					this.activity.releaseAudioFocus();
					return;
				}
				break;
			}
			default: {
				AudioPlayer player = (AudioPlayer) target;
				if (this.activity.speechPlayer == player) {
					this.activity.stopSpeech();
					return;
				}
			}
		}
	}
}
