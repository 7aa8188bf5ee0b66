/*
 * Runs one MainActivity operation when a dialog button or list item is clicked, choosing it by the
 * action code fixed at construction. One listener class serves many dialogs, each with its own
 * code. Some codes also read `which`, the clicked item's index, to pick a language, a font family
 * or an about-dialog entry. Most codes only open another screen. Others save a value to the
 * "appearance" preferences and then recreate or restyle the activity, start external intents and
 * show a toast if they fail, or start a background thread.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActivityClickListener implements DialogInterface.OnClickListener {
    /**
     * Set once in the constructor; onClick switches on it, and any value without a case, including
     * negatives, goes to the default branch.
     */
    public final int action;
    public final MainActivity activity;

    public ActivityClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        // Codes 0, 4, 7 and 9 share showSettingsMenu2; codes 1, 17, 25, 26 and the default share
        // applyPendingRefresh.
        switch (action) {
            case 0:
                activity.showSettingsMenu2();
                return;
            case 1:
                activity.applyPendingRefresh();
                return;
            case 2:
                TextView input = activity.createColorField("#RRGGBB");
                input.setSingleLine(true);
                input.setText("#349A75");
                // The positive button passes the same TextView to MultiClickListener, so the
                // colour typed in is read from it when that button is pressed.
                new AlertBuilder(activity, activity).setTitle(R.string.title_custom_color).setView(input).setNegativeButton(R.string.button_cancel, null).setPositiveButton(R.string.primary_button, new MultiClickListener(5, activity, input)).show();
                return;
            case 3:
                activity.getClass();
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.setType("image/*");
                intent.addCategory("android.intent.category.OPENABLE");
                try {
                    // The picked document comes back through the activity's result callback with
                    // request code 909; the catch covers devices with no app that handles
                    // OPEN_DOCUMENT.
                    activity.startActivityForResult(intent, 909);
                    return;
                } catch (Exception e) {
                    // The flag value 1 is Toast.LENGTH_LONG.
                    Toast.makeText(activity, R.string.no_file_manager, 1).show();
                    return;
                }
            case 4:
                activity.showSettingsMenu2();
                return;
            case 5:
                activity.finish();
                return;
            case 6:
                // `which` indexes languageCodes directly, so list item order must match that
                // array. Mode 0 is MODE_PRIVATE.
                activity.getSharedPreferences("appearance", 0).edit().putString("language", MainActivity.languageCodes[which]).apply();
                dialog.dismiss();
                // The flag is set before recreate() so the new instance starts with it set.
                activity.busy2 = true;
                activity.recreate();
                return;
            case 7:
                activity.showSettingsMenu2();
                return;
            case 8:
                // Removing the key, rather than storing a value, leaves no saved language.
                activity.getSharedPreferences("appearance", 0).edit().remove("language").apply();
                activity.busy2 = true;
                activity.recreate();
                return;
            case 9:
                activity.showSettingsMenu2();
                return;
            case 10:
                activity.showScheduledItems();
                return;
            case 11:
                activity.restartActivity();
                return;
            case 12:
                activity.showDrafts();
                return;
            case 13:
                activity.showMoreOptions();
                return;
            case 14:
                activity.showNotificationSettings();
                return;
            case 15:
                activity.getClass();
                // The loop runs over a copy of expandedGroups, so it does not depend on that
                // collection staying unchanged while accounts are removed; the original is cleared
                // afterwards.
                Iterator<String> it = new ArrayList<>(activity.expandedGroups).iterator();
                while (it.hasNext()) {
                    activity.accountManager.removeAccount(it.next());
                }
                activity.expandedGroups.clear();
                activity.drafting = false;
                activity.showDrafts();
                return;
            case 16:
                activity.stopAndDismiss();
                return;
            case 17:
                activity.applyPendingRefresh();
                return;
            case 18:
                // `which` indexes fontFamilies; the value is saved before loadAppearance so that
                // the reload picks up the new font.
                activity.getSharedPreferences("appearance", 0).edit().putString("font_family", MainActivity.fontFamilies[which]).apply();
                activity.loadAppearance();
                // The mail list is rebuilt only while busyLoading is true; otherwise only the
                // appearance is reloaded.
                if (activity.busyLoading) {
                    activity.rebuildMailList();
                }
                dialog.dismiss();
                // The font dialog is dismissed and then shown again, so it reopens with the saved
                // choice applied.
                activity.showFontDialog();
                return;
            case 19:
                activity.showFontDialog();
                return;
            case 20:
                activity.resetState();
                activity.rebuildMailList();
                return;
            case 21:
                activity.showOptionsMenu();
                return;
            case 22:
                activity.getClass();
                // The "package:" URI makes the system settings screen open on this app's own
                // details page.
                Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + activity.getPackageName()));
                try {
                    activity.startActivity(i);
                    return;
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, R.string.unsupported_links, 1).show();
                    return;
                }
            case 23:
                activity.showNotificationSettings();
                return;
            case 24:
                activity.showLoginDialog();
                return;
            case 25:
                activity.applyPendingRefresh();
                return;
            case 26:
                activity.applyPendingRefresh();
                return;
            case 27:
                activity.getClass();
                // Item 2 fetches the changelog, item 3 checks for an update, item 1 opens the
                // channel link, and any other index opens the web page.
                if (which == 2) {
                    ProgressDialog progress = new ProgressDialog(activity);
                    progress.setMessage(activity.getString(R.string.updating_title_changelog));
                    // The progress dialog cannot be cancelled, so it stays on screen until
                    // ChangelogTask ends it with the reference passed in.
                    progress.setCancelable(false);
                    progress.show();
                    new Thread(new ChangelogTask(activity, progress, 0), "MailApp-changelog").start();
                    return;
                } else if (which == 3) {
                    MailUtil.checkForUpdate(activity, true);
                    activity.showAboutDialog();
                    return;
                } else if (which == 1) {
                    try {
                        // If no app handles the tg: link, the ActivityNotFoundException falls
                        // through to opening the web version instead.
                        activity.startActivity(Intent.createChooser(new Intent("android.intent.action.VIEW", Uri.parse("tg://resolve?domain=example_channel")), activity.getString(R.string.intent_chose_action_telegram)));
                        activity.showAboutDialog();
                        return;
                    } catch (ActivityNotFoundException e) {
                        activity.openUrl("https://web.telegram.org/k/#@example_channel", new MailActionTask(activity, 1));
                        return;
                    }
                } else {
                    activity.openUrl("https://vendor.example/mail-app/", new MailActionTask(activity, 1));
                    return;
                }
            case 28:
                activity.pickAccount();
                return;
            default:
                activity.applyPendingRefresh();
                return;
        }
    }
}
