/*
 * Runs one of many screen actions on the main activity, chosen by the integer fixed at
 * construction. Each case either calls a single activity method or builds a dialog inline. Codes 5
 * to 8, 12, 15 and 16 open named folders, 11 builds a two-entry backup menu, 13 the help guide, 20
 * and 22 deletion confirmations, 23 the language picker and 24 the home-icon choice. Any code
 * outside 0 to 28 falls through to the manual account form. Cases 9, 11, 14 and 17 hand a new
 * ActivityAction with code 18 to the method they call.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.f_2;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ActionRunnable implements Runnable {
    /**
     * Picks the branch in run. Codes 0 to 28 each have a case; any other value shows the manual
     * account form.
     */
    public final int action;
    public final MainActivity activity;

    public ActionRunnable(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    // Always runs the bulk-delete confirmation (action 22); the list itself is not kept.
    public ActionRunnable(MainActivity activity, List list) {
        this.action = 22;
        this.activity = activity;
    }

    @Override
    public final void run() {
	        switch (this.action) {
    		            case 0:

        {


            activity.handleBackRequest();

        }

        return;

    		            case 1:

        {


            // Asks for a contact email row. The result reaches the activity under request code
            // 907.
            Intent picker = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);

            // startActivityForResult throws when nothing can handle the pick intent, so the
            // exception becomes a long toast instead of a crash.
            try {

                activity.startActivityForResult(picker, 907);

            } catch (Exception ignored) {

                Toast.makeText(activity, "Nessuna app Contatti disponibile", Toast.LENGTH_LONG).show();

            }

        }

        return;

    		            case 2:

        {


            activity.showPendingJobs();

        }

        return;

    		            case 3:

        {


            // Same pair and order as LayoutChangeListener: the margin is updated first, then the
            // scroll-to-top visibility.
            activity.updateBottomMargin();

            activity.updateScrollToTopVisibility();

        }

        return;

    		            case 4:

        {


            activity.showLocalDrafts();

        }

        return;

    		            case 5:

        {


            activity.openFolder2("SENT");

        }

        return;

    		            case 6:

        {


            activity.openFolder2("ARCHIVE");

        }

        return;

    		            case 7:

        {


            activity.openFolder2("SPAM");

        }

        return;

    		            case 8:

        {


            activity.openFolder2("TRASH");

        }

        return;

    		            case 9:

        {


            activity.showColorMenu(new ActivityAction(activity, 18));

        }

        return;

    		            case 10:

        {


            activity.showToolsMenu();

        }

        return;

    		            case 11:

        {


            MainActivity activity = this.activity;

            // Labels get a cloud glyph prefix. Entry i must line up with runnable i in actions:
            // export first, then import.
            final CharSequence[] labels = new CharSequence[] {

                    f_2.k(activity, R.string.menu_backup_export, new StringBuilder("\u2601  ")),

                    f_2.k(activity, R.string.menu_backup_import, new StringBuilder("\u2601  "))

            };

            final Runnable[] actions = new Runnable[] {

                    new MainActionRunnable(activity, 10),

                    new MainActionRunnable(activity, 11)

            };

            // The title reuses the export string, and the ActivityAction with code 18 is passed as
            // the extra callback.
            activity.showOptionsDialog(R.string.menu_backup_export, labels, actions, new ActivityAction(activity, 18), 0);

        }

        return;

    		            case 12:

        {


            activity.openFolder2("INBOX");

        }

        return;

    		            case 13:

        {


            MainActivity activity = this.activity;

            // Builds the help page as a rounded vertical card: a fixed title above a scrolling
            // list of section cards.
            LinearLayout page = new LinearLayout(activity);

            page.setOrientation(LinearLayout.VERTICAL);

            page.setPadding(activity.dpToPx(16), activity.dpToPx(8), activity.dpToPx(16), activity.dpToPx(8));

            page.setBackground(activity.createRoundedBackground(activity.dialogColor, 22));

            TextView title = activity.createLabel(20, activity.getString(R.string.help_guide), true);

            title.setTextColor(activity.darkColor);

            title.setPadding(activity.dpToPx(6), activity.dpToPx(6), activity.dpToPx(6), activity.dpToPx(10));

            page.addView(title);

            ScrollView scroll = new ScrollView(activity);

            scroll.setFillViewport(false);

            LinearLayout content = f_2.g(activity, LinearLayout.VERTICAL);

            // Each pair is a title string id followed by its body string id. A new section needs
            // both ids in that order.
            int[][] sections = new int[][] {

                    {R.string.guide_inbox_title, R.string.guide_inbox_body},

                    {R.string.guide_folders_title, R.string.guide_folders_body},

                    {R.string.guide_messages_title, R.string.guide_messages_body},

                    {R.string.guide_tools_title, R.string.guide_tools_body},

                    {R.string.guide_conversation_title, R.string.guide_conversation_body}

            };

            for (int[] section : sections) {

                // One rounded card per section: the heading in the accent color, and the body
                // below it with a 5 dp top gap.
                LinearLayout row = f_2.g(activity, LinearLayout.VERTICAL);

                row.setPadding(activity.dpToPx(14), activity.dpToPx(10), activity.dpToPx(14), activity.dpToPx(12));

                row.setBackground(activity.createRoundedBackground(activity.cardColor, 16));

                TextView heading = activity.createLabel(15, activity.getString(section[0]), true);

                heading.setTextColor(activity.accentColor4);

                TextView text = activity.createLabel(13, activity.getString(section[1]), false);

                text.setTextColor(activity.darkColor);

                text.setPadding(0, activity.dpToPx(5), 0, 0);

                row.addView(heading);

                row.addView(text);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(

                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Vertical margins of 4 dp on each side keep a gap of 8 dp between neighbouring
                // cards.
                params.setMargins(0, activity.dpToPx(4), 0, activity.dpToPx(4));

                content.addView(row, params);

            }

            scroll.addView(content);

            // Height 0 with weight 1 gives the scroll view whatever height the title leaves, so
            // the title stays put while the sections scroll.
            page.addView(scroll, new LinearLayout.LayoutParams(

                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

            AlertDialog dialog = new ActivityAlertBuilder(activity, activity)

                    .setView(page)

                    .setNegativeButton(R.string.back, null)

                    .create();

            dialog.show();

            // Tapping outside dismisses the guide. trackDialog registers it with the activity.
            dialog.setCanceledOnTouchOutside(true);

            activity.trackDialog(dialog);

            Window window = dialog.getWindow();

            if (window != null) {

                // Width is the screen minus 30 dp, capped at 560 dp; height is the screen minus
                // 100 dp, capped at 760 dp. If dpToPx doubles its input on a 1080x2340 screen, the
                // width is min(1020, 1120) = 1020 and the height is min(2140, 1520) = 1520.
                int width = Math.min(activity.getResources().getDisplayMetrics().widthPixels - activity.dpToPx(30), activity.dpToPx(560));

                int height = Math.min(activity.getResources().getDisplayMetrics().heightPixels - activity.dpToPx(100), activity.dpToPx(760));

                window.setLayout(width, height);

            }

        }

        return;

    		            case 14:

        {


            activity.selectAccount(new ActivityAction(activity, 18));

        }

        return;

    		            case 15:

        {


            activity.openFolder2("UNREAD");

        }

        return;

    		            case 16:

        {


            activity.openFolder2("FAVORITES");

        }

        return;

    		            case 17:

        {


            activity.showUnifiedSelectionDialog(new ActivityAction(activity, 18));

        }

        return;

    		            case 18:

        {

            MainActivity.showRoutingDialog(activity);

        }

        return;

    		            case 19:

        {


            activity.renderMailboxList();

        }

        return;

    		            case 20:

        {

            // Does nothing with no expanded ids. Confirming goes to DialogClickListener2 code 19,
            // which deletes each expanded id as a draft.
            if (!activity.expandedIds.isEmpty()) {

                new ActivityAlertBuilder(activity, activity)

                        .setMessage(R.string.mail_delete_confirm)

                        .setNegativeButton(R.string.cancel, null)

                        .setPositiveButton(R.string.delete, new DialogClickListener2(activity, 19))

                        .show();

            }

        }

        return;

    		            case 21:

        {

            // Leaves selection: clears the offline flag and the expanded ids, then reloads the
            // drafts. This matches the tail of DialogClickListener2 code 19.
            activity.isOfflineLoaded = false;activity.expandedIds.clear();activity.showLocalDrafts();

        }

        return;

    		            case 22:

        {


            final MainActivity activity = this.activity;

            // Copies expandedKeys, so the count in the title and the list given to the listener
            // stay the same even if the selection changes while the dialog is open.
            final ArrayList<String> keys = new ArrayList<>(activity.expandedKeys);

            // With no selected keys only a short toast appears and no dialog is built.
            if (keys.isEmpty()) {

                Toast.makeText(activity, "Seleziona almeno una email", Toast.LENGTH_SHORT).show();

                return;

            }

            // The title carries the snapshot size, so three selected keys put 3 in the title. The
            // positive button hands the same list to AccountActionsListener with code 4.
            new ActivityAlertBuilder(activity, activity)

                    .setTitle("Eliminare " + keys.size() + " email?")

                    .setMessage("Le email nel Cestino saranno eliminate definitivamente.")

                    .setNegativeButton(R.string.cancel, null)

                    .setPositiveButton(R.string.delete, new AccountActionsListener(activity, keys, 4))

                    .show();

        }

        return;

    		            case 23:

        {


            final MainActivity activity = this.activity;

            SharedPreferences prefs = activity.getSharedPreferences("appearance", Activity.MODE_PRIVATE);

            // An unset preference reads as auto.
            String current = prefs.getString("language", "auto");

            // indexOf gives -1 when the stored code is not in languageCodes. Math.max below turns
            // that into checking the first row.
            int selected = Arrays.asList(MainActivity.languageCodes).indexOf(current);

            // Clicking a row goes to DialogClickListener2 code 6, which stores the code at that
            // index and recreates. Back goes to code 7, the neutral button to code 8 (clears the
            // choice), and cancel to CancelHandler2 code 4.
            AlertDialog dialog = f_2.f(activity, activity, R.string.language)

                    .setSingleChoiceItems(new ThemedListAdapter(activity, activity, MainActivity.languageLabels,

                            1), Math.max(0, selected), new DialogClickListener2(activity, 6))

                    .setNegativeButton("Indietro", new DialogClickListener2(activity, 7))

                    .setNeutralButton("Originale", new DialogClickListener2(activity, 8))

                    .setOnCancelListener(new CancelHandler2(activity, 4))

                    .create();

            dialog.show();

            activity.styleDialog(dialog);

        }

        return;

    		            case 24:

        {


            final MainActivity activity = this.activity;

            // The custom icon lives under this fixed name in the app's private files directory.
            File icon = new File(activity.getFilesDir(), "gurumail-home-icon.png");

            new ActivityAlertBuilder(activity, activity)

                    .setTitle(R.string.custom_home_icon)

                    .setMessage(R.string.custom_home_icon_explanation)

                    .setNegativeButton(icon.isFile() ? R.string.custom_home_icon_reuse : R.string.cancel, new DialogActionListener(activity, 2, icon))

                    .setNeutralButton(R.string.custom_home_icon_color, new DialogClickListener2(activity, 2))

                    .setPositiveButton(R.string.custom_home_icon_select, new DialogClickListener2(activity, 3))

                    .show();

        }

        return;

    		            case 25:

        {


            activity.showQuickRepliesDialog(new CloseDialogListener(activity, 6));

        }

        return;

    		            case 26:

        {

            // Clears the request flag before telling the user that notification setup failed.
            activity.notificationRequested = false;

            Toast.makeText(activity, R.string.notification_setup_failed, Toast.LENGTH_LONG).show();

        }

        return;

    		            case 27:

        {

            // Clears multiAccount, then reloads by priority: the multi inbox in multi-account
            // mode, otherwise the local mailbox when an account email is set, otherwise the login
            // screen.
            activity.multiAccount = false;

            if (activity.multiAccountMode) {

                activity.fetchMultiInbox(false);

            } else if (!activity.accountEmail.isEmpty()) {

                activity.loadLocalMailbox();

            } else {

                activity.showLoginScreen();

            }

        }

        return;

    		            case 28:

        {


            activity.showAccountPicker();

        }

        return;

    		            default:

        {


            activity.showManualAccountForm();

        }

        return;

    		        }
    }
}
