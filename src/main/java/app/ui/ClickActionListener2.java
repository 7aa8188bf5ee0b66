/*
 * Handles view clicks for three actions picked by mode: toggling or restoring a local draft,
 * closing a dialog and optionally reshowing a popup menu, and saving chosen translation languages.
 * The generic target, payload and flag fields are cast according to mode, so each construction
 * must pass the types its mode expects.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.HashSet;

import org.json.JSONObject;

public final class ClickActionListener2 implements View.OnClickListener {
	public final int mode;
	public final MainActivity activity;
	public final Object target;
	public final boolean flag;
	public final Object payload;

	/**
	 * Builds mode 0 only: draftId becomes target, draft becomes payload, and collapsed becomes
	 * flag.
	 */
	public ClickActionListener2(MainActivity activity, boolean collapsed, String draftId, JSONObject draft) {
		mode = 0;
		this.activity = activity;
		flag = collapsed;
		target = draftId;
		payload = draft;
	}

	public ClickActionListener2(int mode, MainActivity activity, Object target, Object payload, boolean flag) {
		this.mode = mode;
		this.activity = activity;
		this.target = target;
		this.flag = flag;
		this.payload = payload;
	}

	@Override
	public void onClick(View view) {
		switch (mode) {
			case 0: {
				MainActivity activity = this.activity;
				String draftId = (String) target;
				boolean collapsed = flag;
				JSONObject draft = (JSONObject) payload;
				HashSet draftIds = activity.expandedIds;
				// When offline drafts are loaded, the click flips the draft's expansion according
				// to its collapsed flag and redraws the list; otherwise it restores the draft.
				if (activity.isOfflineLoaded) {
					if (collapsed) {
						draftIds.remove(draftId);
					} else {
						draftIds.add(draftId);
					}
					activity.showLocalDrafts();
				} else {
					activity.restoreDraft(draftId, draft);
				}
				return;
			}
			case 1: {
				MainActivity activity = this.activity;
				Dialog dialog = (AlertDialog) target;
				PopupMenu menu = (PopupMenu) payload;
				dialog.dismiss();
				// flag decides whether the popup menu is shown again after the dialog closes; when
				// false the click only dismisses.
				if (flag) {
					activity.showFilteredMenu(menu, false);
				}
				return;
			}
			default: {
				MainActivity activity = this.activity;
				HashSet languages = (HashSet) target;
				LanguagePickerRunnable refreshTask = (LanguagePickerRunnable) payload;
				// An empty set is rejected with a toast, so no empty choice is saved from here.
				// flag passes through unchanged, and refreshTask runs after the save so it sees
				// the new values.
				if (languages.isEmpty()) {
					Toast.makeText(activity, R.string.translation_select_one, Toast.LENGTH_SHORT).show();
				} else {
					MailAppUtils.saveTranslationLanguages(activity.getSharedPreferences("appearance", 0), flag, languages);
					refreshTask.run();
					Toast.makeText(activity, R.string.translation_save_languages, Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
	}
}
