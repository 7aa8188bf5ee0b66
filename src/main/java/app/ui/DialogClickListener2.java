/*
 * Handles a dialog button or list click by running the branch fixed at construction. The clicked
 * index which is read only by codes 6, 20 and 28. Most codes reopen a menu or refresh the
 * activity. The rest store an appearance choice and rebuild, pick a home-icon color or image,
 * delete selected drafts, open the app settings, or route the news menu entries. Codes outside 0
 * to 28 refresh the list.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;
import java.util.List;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public DialogClickListener2(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	        switch (this.action) {
    		            case 0:

        {


            activity.showCustomizeMenu();

        }

        return;

    		            case 1:

        {


            activity.refreshList();

        }

        return;

    		            case 2:

        {


            final MainActivity activity = this.activity;

            // Prefills a sample color in #RRGGBB form. Create passes the field itself to
            // DialogActionListener code 3.
            final TextView input = activity.createField("#RRGGBB");

            input.setSingleLine(true);

            input.setText("#349A75");

            new ActivityAlertBuilder(activity, activity)

                    .setTitle(R.string.custom_home_icon_color)

                    .setView(input)

                    .setNegativeButton(R.string.cancel, null)

                    .setPositiveButton(R.string.custom_home_icon_create, new DialogActionListener(activity, 3, input))

                    .show();

        }

        return;

    		            case 3:

        {


            MainActivity activity = this.activity;

            // Asks the document picker for any openable image, delivered under request code 909.
            // If no picker exists, a failure toast is shown instead.
            Intent picker = new Intent(Intent.ACTION_OPEN_DOCUMENT);

            picker.setType("image/*");

            picker.addCategory(Intent.CATEGORY_OPENABLE);

            try {

                activity.startActivityForResult(picker, 909);

            } catch (Exception ignored) {

                Toast.makeText(activity, R.string.custom_home_icon_failed, Toast.LENGTH_LONG).show();

            }

        }

        return;

    		            case 4:

        {


            activity.showCustomizeMenu();

        }

        return;

    		            case 5:

        {


            activity.finish();

        }

        return;

    		            case 6:

        {


            MainActivity activity = this.activity;

            // which is the checked row, so languageCodes must keep the same order as the
            // languageLabels shown by ActionRunnable code 23. Row 2, for example, stores
            // languageCodes[2].
            activity.getSharedPreferences("appearance", Activity.MODE_PRIVATE)

                    .edit()

                    .putString("language", MainActivity.languageCodes[which])

                    .apply();

            // The dialog is dismissed before recreate rebuilds the activity in the chosen
            // language, with customizeMenuRestored set beforehand.
            dialog.dismiss();

            activity.customizeMenuRestored = true;

            activity.recreate();

        }

        return;

    		            case 7:

        {


            activity.showCustomizeMenu();

        }

        return;

    		            case 8:

        {


            // With the key removed, ActionRunnable code 23 falls back to auto on its next read.
            activity.getSharedPreferences("appearance", Activity.MODE_PRIVATE)

                    .edit()

                    .remove("language")

                    .apply();

            activity.customizeMenuRestored = true;

            activity.recreate();

        }

        return;

    		            case 9:

        {


            activity.showCustomizeMenu();

        }

        return;

    		            case 10:

        {


            activity.resetAndRecreate();

        }

        return;

    		            case 11:

        {


            activity.showLocalDrafts();

        }

        return;

    		            case 12:

        {


            activity.showRemoveAccountDialog();

        }

        return;

    		            case 13:

        {


            activity.showLoginScreen();

        }

        return;

    		            case 14:

        {


            activity.showNotificationSettings();

        }

        return;

    		            case 15:

        {


            activity.showPendingJobs();

        }

        return;

    		            case 16:

        {


            activity.resetPendingDialogs();

        }

        return;

    		            case 17:

        {


            activity.releaseAudioFocus();

        }

        return;

    		            case 18:

        {


            activity.refreshList();

        }

        return;

    		            case 19:

        {


            MainActivity activity = this.activity;

            // Works on a copy of the ids, deletes each one as a draft, and only then clears the
            // set. The offline flag is reset so the drafts reload.
            List<String> keys = new ArrayList<>(activity.expandedIds);

            for (String key : keys) {

                activity.accountStore.deleteDraft(key);

            }

            activity.expandedIds.clear();

            activity.isOfflineLoaded = false;

            activity.showLocalDrafts();

        }

        return;

    		            case 20:

        {


            MainActivity activity = this.activity;

            // which indexes fontFamilies, so that array must match the order of the rows in the
            // typography list.
            activity.getSharedPreferences("appearance", Activity.MODE_PRIVATE)

                    .edit()

                    .putString("font_family", MainActivity.fontFamilies[which])

                    .apply();

            activity.loadAppearance();

            // The mailbox list is re-rendered only once attachmentsReady is set. The typography
            // dialog then reopens for further changes.
            if (activity.attachmentsReady) activity.renderMailboxList();

            dialog.dismiss();

            activity.showTypographyDialog();

        }

        return;

    		            case 21:

        {


            activity.showTypographyDialog();

        }

        return;

    		            case 22:

        {


            // Paging state is reset before rendering, so the list starts from the first page.
            activity.resetPagingState();

            activity.renderMailboxList();

        }

        return;

    		            case 23:

        {


            activity.showAccountOptions();

        }

        return;

    		            case 24:

        {


            activity.showNotificationSettings();

        }

        return;

    		            case 25:

        {


            activity.showNotificationSettings();

        }

        return;

    		            case 26:

        {


            MainActivity activity = this.activity;

            // Opens this app's system details page. If no activity handles it, a help toast is
            // shown instead.
            Intent details = new Intent(

                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,

                    Uri.parse("package:" + activity.getPackageName()));

            try {

                activity.startActivity(details);

            } catch (ActivityNotFoundException ignored) {

                Toast.makeText(activity, R.string.notification_background_help, Toast.LENGTH_LONG).show();

            }

        }

        return;

    		            case 27:

        {


            activity.showNotificationSettings();

        }

        return;

    		            case 28:

        {


            MainActivity activity = this.activity;

            // Row 2 loads the changelog on a new thread behind a progress dialog that cannot be
            // cancelled, and ChangelogLoader receives that dialog. Row 3 checks for an update and
            // reopens the news menu. Row 1 opens the channel deep link through a chooser and falls
            // back to its web page. Any other row, such as 0, opens the site.
            if (which == 2) {

                ProgressDialog progress = new ProgressDialog(activity);

                progress.setMessage(activity.getString(R.string.loading_news));

                progress.setCancelable(false);

                progress.show();

                new Thread(new ChangelogLoader(activity, progress, 0), "GuruMail-changelog").start();

            } else if (which == 3) {

                MailAppUtils.checkForUpdate(activity, true);

                activity.showNewsMenu();

            } else if (which == 1) {

                try {

                    activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,

                            Uri.parse("tg://resolve?domain=example_channel")), activity.getString(R.string.telegram_channel)));

                    activity.showNewsMenu();

                } catch (ActivityNotFoundException ignored) {

                    activity.openLink("https://web.telegram.org/k/#@example_channel", new CloseDialogListener(activity, 7));

                }

            } else {

                activity.openLink("https://mailapp.example/app-email/", new CloseDialogListener(activity, 7));

            }

        }

        return;

    		            default:

        {


            activity.refreshList();

        }

        return;

    		        }
    }
}
