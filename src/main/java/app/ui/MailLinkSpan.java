package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

public final class MailLinkSpan extends ClickableSpan {
    public final MainActivity activity;
    public final String address;

    public MailLinkSpan(MainActivity activity, String address) {
        super();
        this.activity = activity;
        this.address = address;
    }

    @Override
    public final void onClick(View widget) {
        Context context = this.activity;
        Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse(address));
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.mail_link_title)));
        } catch (Exception error) {
            Toast.makeText(context, R.string.error_no_mail_app, Toast.LENGTH_LONG).show();
        }
    }
}
