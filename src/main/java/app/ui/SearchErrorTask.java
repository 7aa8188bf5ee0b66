package app.ui;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public final class SearchErrorTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final int generation;
    public final Object first;
    public final Object second;

    public SearchErrorTask(MainActivity activity, int generation, Object first, Object second, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.generation = generation;
        this.first = first;
        this.second = second;
    }

    public SearchErrorTask(MainActivity activity, MailMessage message, TextView label, int generation) {
        this.mode = 2;
        this.activity = activity;
        this.generation = generation;
        this.first = message;
        this.second = label;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                // Background: add the contacts' e-mail addresses to the recipient suggestions
                LinkedHashMap known = (LinkedHashMap) this.first;
                LinkedHashMap found = new LinkedHashMap();
                try (Cursor cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS}, null, null, null)) {
                    while (cursor != null && cursor.moveToNext()) {
                        String address = cursor.getString(0);
                        if (address != null && Patterns.EMAIL_ADDRESS.matcher(address.trim()).matches()) {
                            String key = address.trim().toLowerCase(Locale.ROOT);
                            if (!known.containsKey(key)) {
                                found.putIfAbsent(key, address.trim());
                            }
                        }
                    }
                } catch (Exception e) {
                    return;
                }
                if (!found.isEmpty()) {
                    activity.runOnUiThread(new SearchErrorTask(activity, this.generation, new ArrayList(found.values()), this.second, 1));
                }
                return;
            }
            case 1:
                if (activity.loadGeneration == this.generation) {
                    ArrayAdapter adapter = (ArrayAdapter) this.second;
                    adapter.addAll((List) this.first);
                    adapter.notifyDataSetChanged();
                }
                return;
            case 2:
                activity.detectLanguage((MailMessage) this.first, (TextView) this.second, this.generation);
                return;
            case 3: {
                TextView body = (TextView) this.first;
                if (activity.loadGeneration == this.generation && body.isAttachedToWindow()) {
                    body.setText(R.string.mail_refresh_failed);
                    ((TextView) this.second).setText("");
                }
                return;
            }
            case 4: {
                // Text loaded for offline reading: speak it in the translation's language, else the app's
                String language = (String) this.second;
                Locale locale = language == null || language.isEmpty() ? activity.getCurrentLocale() : Locale.forLanguageTag(language);
                activity.speakText((String) this.first, locale, this.generation);
                return;
            }
            case 5:
                // Speech engine ready
                if (activity.cancelCount == this.generation) {
                    ((TextView) this.first).setText(R.string.offline_read);
                    ((View) this.second).setEnabled(true);
                }
                return;
            default:
                if (activity.loadGeneration == this.generation) {
                    activity.markOpenedAsRead((List) this.second, (String) this.first);
                }
                return;
        }
    }
}
