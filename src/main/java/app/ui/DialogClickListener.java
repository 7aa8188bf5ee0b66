/*
 * Handles the positive button of three MainActivity dialogs; the constructor sets the mode. Mode 0
 * deletes a quick reply and mode 1 saves a theme color. Modes 0 and 1 reopen their menu
 * afterwards. Mode 2 downloads an update on a new thread while a blocking progress dialog is
 * shown.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;


import org.json.JSONArray;

public final class DialogClickListener implements DialogInterface.OnClickListener {

	public final int mode;
	public final Activity activity;

	public final Object input;
	public final int index;
	public final Object extra;

	public DialogClickListener(MainActivity activity, JSONArray jSONArray, int x, Runnable runnable) {
		this.mode = 0;
		this.activity = activity;
		this.input = jSONArray;
		this.index = x;
		this.extra = runnable;
	}

	public DialogClickListener(MainActivity activity, EditText editText, Runnable runnable, int i) {
		this.mode = 1;
		this.activity = activity;
		this.input = editText;
		this.extra = runnable;
		this.index = i;
	}

	public DialogClickListener(Activity activity, int x, String str, String str2) {
		this.mode = 2;
		this.activity = activity;
		this.index = x;
		this.input = str;
		this.extra = str2;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		int mode = this.mode;
		int index = this.index;
		Activity activity = this.activity;
		Object extra = this.extra;
		Object input = this.input;
		switch (mode) {
			case 0: {
				MainActivity mainActivity = (MainActivity) activity;
				JSONArray replies = (JSONArray) input;
				Runnable onDone = (Runnable) extra;
				mainActivity.getClass();
				// Removes the entry from the caller's array in place, saves it and reopens the
				// list with the same callback.
				replies.remove(index);
				mainActivity.saveQuickReplies(replies);
				mainActivity.showQuickRepliesDialog(onDone);
				break;
			}
			case 1: {
				MainActivity mainActivity = (MainActivity) activity;
				EditText colorField = (EditText) input;
				Runnable onDone = (Runnable) extra;
				mainActivity.getClass();
				String code = colorField.getText().toString().trim();
				// Accepts exactly six hex digits, with or without a leading '#'. "ff0000" becomes
				// "#ff0000"; "f00" or "#ff00001" gets a toast and the color menu is reopened.
				if (!code.matches("#?[0-9a-fA-F]{6}")) {
					Toast.makeText(mainActivity, "Inserisci un codice colore valido: #RRGGBB", Toast.LENGTH_LONG).show();
					mainActivity.showColorMenu(onDone);
				} else {
					if (!code.startsWith("#")) {
						code = "#" + code;
					}
					int color = Color.parseColor(code);
					// The color is stored under "color_" plus the theme key at this index. The
					// appearance is then reloaded and the mailbox list redrawn, so the new color
					// shows before the menu reopens.
					mainActivity.getSharedPreferences("appearance", 0).edit().putInt("color_" + MainActivity.THEME_KEYS[index], color).apply();
					mainActivity.loadAppearance();
					mainActivity.renderMailboxList();
					mainActivity.showColorMenu(onDone);
				}
				break;
			}
			default: {
				String inputText = (String) input;
				String extraText = (String) extra;
				// The progress dialog cannot be cancelled; it is passed to MainTask, which runs as
				// mode 4 with the second string, the index and the first string.
				ProgressDialog progressDialog = new ProgressDialog(this.activity);
				progressDialog.setMessage("Download aggiornamento...");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.show();
				new Thread(new MainTask(this.activity, extraText, this.index, inputText, progressDialog, 4), "GuruMail-update-download").start();
				break;
			}
		}
	}
}
