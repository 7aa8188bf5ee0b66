/*
 * Clickable text span that opens its stored URL as an ACTION_SENDTO intent through an app chooser,
 * and shows a toast when starting the chooser fails.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

public final class MailtoSpan extends ClickableSpan {
    public final MainActivity activity;
    public final String rawUrl;

    public MailtoSpan(MainActivity activity, String url) {
        this.activity = activity;
        this.rawUrl = url;
    }

    @Override
    public final void onClick(View view) {
        Context context = this.activity;
        Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse(rawUrl));
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.choose_email_app)));
        } catch (Exception e) {
            Toast.makeText(context, R.string.no_email_app, Toast.LENGTH_LONG).show();
        }
    }
}
