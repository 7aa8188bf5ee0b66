/*
 * Handles the outcome of one ML Kit translation: kind 0 receives the translated string, and any
 * other kind is the failure path. Both close the translator, then pass the source and target
 * languages, the result or null, and the target view to the activity's updateTranslatedText.
 */
package app.ui;

import android.widget.TextView;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;
import com.rallavia.gurumail.MainActivity;

import java.util.function.Consumer;

public final class TranslationCallback3 implements Consumer {
	public final MainActivity activity;
	public final TranslatorImpl translator;
	public final String sourceLanguage;
	public final String targetLanguage;
	public final TextView view;
	public final int kind;

	public TranslationCallback3(MainActivity address, TranslatorImpl str,
			String textDisplay, String statusIndicator, TextView viewGroup,int t, int i) {
		kind = i;
		activity = address;
		translator = str;
		sourceLanguage = textDisplay;
		targetLanguage = statusIndicator;
		view = viewGroup;
	}

	@Override
	public final void accept(Object translations) {
		switch (kind) {
			case 0:
				final String translated = (String) translations;
				final MainActivity mainActivity = activity;
				final TextView textView = view;
				// Closing here releases the translator as soon as its single result arrives.
				translator.close();
				mainActivity.updateTranslatedText(sourceLanguage, targetLanguage, translated, textView);
				return;
			default:
				// Translation failed: release the translator and report no result
				translator.close();
				activity.updateTranslatedText(sourceLanguage, targetLanguage, null, view);
				return;
		}
	}
}
