/*
 * Refreshes an open language picker dialog. It reloads the incoming or outgoing translation
 * targets from the appearance preferences, refills the shared languages list, replaces the
 * dialog's list adapter with labels for the current locale and rewrites the title. The title shows
 * either the configured languages or that the user is asked each time. The list is changed in
 * place, so its contents stay in step with the rows shown in the dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LanguagePickerRunnable implements Runnable {
    public final MainActivity activity;

    public final boolean filtered;

    public final ArrayList languages;

    public final boolean outgoing;

    public final AlertDialog dialog;

    public LanguagePickerRunnable(MainActivity activity, boolean outgoing, ArrayList languages, boolean filtered, AlertDialog dialog) {
        this.activity = activity;
        this.outgoing = outgoing;
        this.languages = languages;
        this.filtered = filtered;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        List values = MailAppUtils.loadTranslationTargets(activity.getSharedPreferences("appearance", Context.MODE_PRIVATE), outgoing);
        languages.clear();
        // When filtering is off, or no targets are configured, the full DEFAULT_FOLDERS array is
        // shown; otherwise only the configured targets are listed.
        languages.addAll(!filtered || values.isEmpty()
                ? Arrays.asList(MainActivity.DEFAULT_FOLDERS) : values);
        // Labels are built position by position, so row i of the adapter always names
        // languages.get(i).
        String[] items = new String[languages.size()];
        for (int index = 0; index < items.length; index++)
            items[index] = MailAppUtils.languageLabel((String) languages.get(index), activity.getCurrentLocale2());
        dialog.getListView().setAdapter(
                new ThemedListAdapter(activity, activity, items, 1));
        // The second title line depends only on the stored targets and ignores the filtered flag.
        List configuredLanguages = MailAppUtils.loadTranslationTargets(
                activity.getSharedPreferences("appearance", Context.MODE_PRIVATE), outgoing);
        dialog.setTitle(activity.getString(outgoing ? R.string.translation_outgoing_preference : R.string.translation_language) + "\n"
                + (configuredLanguages.isEmpty() ? activity.getString(R.string.translation_ask_each_time)
                : activity.getString(R.string.translation_preferred_current,
                activity.formatLanguages(configuredLanguages))));
    }
}
