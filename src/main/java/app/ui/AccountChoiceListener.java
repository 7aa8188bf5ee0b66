/*
 * Dialog click handler that saves one preset value as the translation target in the "appearance"
 * preferences. It then runs the refresh callback and, if a consumer was supplied, passes that
 * value to it.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.rallavia.gurumail.MainActivity;

import java.util.Collections;
import java.util.function.Consumer;

public final class AccountChoiceListener implements DialogInterface.OnClickListener {
    public final boolean persist;
    public final MainActivity activity;
    public final AddressListRefresh onDone;
    public final String value;
    public final Consumer listener;

    public AccountChoiceListener(MainActivity activity, boolean appToExt, String l, AddressListRefresh onDone, Consumer listener) {
        this.activity = activity;
        persist = appToExt;
        this.value = l;
        this.onDone = onDone;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences p = activity.getSharedPreferences("appearance", 0);
        String l = value;
        // The clicked index is not used, so the value fixed at construction is always the one
        // saved, as a one-element list. The persist flag is passed through unchanged.
        MailAppUtils.saveTranslationTargets(p, persist, Collections.singletonList(l));
        onDone.run();
        if (listener != null) listener.accept(l);
    }
}
