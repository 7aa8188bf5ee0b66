/*
 * Toggles a message between its translated text and its original text. A non-null tag on the
 * button marks that a translation is shown. Clicking then clears the name on the message's account
 * state, rebuilds the styled original body with link styling and the images link, and resets the
 * tag and label. Otherwise the click asks the activity to translate into the body view.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

public final class TranslateToggleListener2 implements View.OnClickListener {
	public final MainActivity activity;
	public final TextView button;
	public final MailMessage email;
	public final TextView textView;
	public final int index;

	public TranslateToggleListener2(int n, TextView textView, TextView textView2, MainActivity mainActivity, MailMessage email) {
		this.activity = mainActivity;
		this.button = textView;
		this.email = email;
		this.textView = textView2;
		this.index = n;
	}

	@Override
	public final void onClick(View view) {
		TextView textView = this.button;
		Object that = textView.getTag();
		MainActivity mainActivity = this.activity;
		MailMessage email = this.email;
		TextView textView2 = this.textView;
		if (that != null) {
			mainActivity.resolveAccountState(email).name = null;
			// A null body is shown as an empty string.
			String string = email.body;
			textView2.setText(MainActivity.buildStyledBody((string != null) ? string : "", email));
			mainActivity.applyLinkStyle(textView2);
			MainActivity.showImagesLink(textView2);
			// Clearing the tag here means the next click translates again.
			textView.setTag(null);
			textView.setText(R.string.translate_email);
			return;
		}
		mainActivity.translateMessage(email, textView2, textView, this.index, false);
	}
}
