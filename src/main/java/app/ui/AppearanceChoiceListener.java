/*
 * Dialog click handler that saves one chosen value through MailAppUtils.saveTranslationTargets
 * into the private "appearance" preferences, with the remember flag passed along, then runs onDone
 * and finally hands the same value to the optional callback.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.rallavia.gurumail.MainActivity;

import java.util.Collections;
import java.util.concurrent.ExecutorService;

public final class AppearanceChoiceListener implements DialogInterface.OnClickListener {
	public final MainActivity activity; public final boolean remember; public final String value; public final LanguagePickerRunnable onDone; public final java.util.function.Consumer callback;

	public AppearanceChoiceListener(MainActivity activity, boolean remember, String value, LanguagePickerRunnable onDone, java.util.function.Consumer callback) {
		this.activity = activity; this.remember = remember; this.value = value; this.onDone = onDone; this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ExecutorService backgroundExecutor = activity.backgroundExecutor;
		SharedPreferences prefs = activity.getSharedPreferences("appearance", Context.MODE_PRIVATE);
		// The choice is passed as a one-element immutable list.
		MailAppUtils.saveTranslationTargets(prefs, remember, Collections.singletonList(value));
		onDone.run();
		// A null callback is allowed and skipped; when present it gets the value only after onDone
		// has run.
		if (callback != null) callback.accept(value);
	}
}
