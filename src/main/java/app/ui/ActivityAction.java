/*
 * Runs one MainActivity operation chosen by the integer code fixed at construction, so a single
 * Runnable type can be posted or handed to listeners for many menu and UI actions. Most codes
 * forward to one activity method, while a few change activity fields or preferences first. Code 7
 * builds a whole swipe-gesture settings dialog inline. Code 15 posts a fresh instance with code
 * 29, which has no case and so lands in the default branch that scrolls the message list.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.io.File;
import java.util.ArrayList;

public final class ActivityAction implements Runnable
{
    /**
     * Selects the branch in run; any value without a case, such as 29, takes the default scroll
     * branch.
     */
    public final int action;
    public final MainActivity activity;

    public ActivityAction(MainActivity activity, int action)
    {
        super();
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        switch (action) {
            case 0:
                activity.startBackupOrRestore(false);
                break;
            case 1:
                MainActivity.openWebsite(activity);
                break;
            case 2:
                activity.contactSupport();
                break;
            case 3:
                activity.showNotificationSettings();
                break;
            case 4:
                activity.showLoginScreen();
                break;
            case 5:
                activity.showGeminiSettingsDialog();
                break;
            case 6:
                activity.lastQuery = null;
                activity.refreshList();
                break;
            case 7:
                // Builds the gesture dialog: one checkbox per swipe-left action, preselected from
                // the saved list, and a four-entry spinner for the swipe-right action read from
                // the "appearance" preferences.
                final MainActivity m1 = activity;
                final SharedPreferences sp = m1.getSharedPreferences("appearance", 0);
                String[] labels = m1.getMenuLabels();
                String[] keys = MainActivity.ACTION_KEYS;
                // checked[i] is true when keys[i] appears in the saved swipe actions; the same
                // array is passed to every checkbox listener and to the save listener, so they all
                // work on one shared state.
                boolean[] checked = new boolean[keys.length];
                ArrayList<String> selected = m1.loadSwipeActions();
                for (int i = 0; i < keys.length; i++)
                {
                    checked[i] = selected.contains(keys[i]);
                }
                final String[] questions = new String[] {
                        m1.getString(R.string.tool_none),
                        m1.getString(R.string.tool_toggle_read),
                        m1.getString(R.string.tool_archive),
                        m1.getString(R.string.delete)
                };
                LinearLayout container = androidx.activity.f_2.g(m1, LinearLayout.VERTICAL);
                container.setPadding(m1.dpToPx(12), m1.dpToPx(6), m1.dpToPx(12), m1.dpToPx(6));
                container.addView(m1.createLabel(16, m1.getString(R.string.tool_swipe_left), true));
                // Creates 14 checkboxes, reading labels[i] and checked[i] for i from 0 to 13.
                for (int i = 0; i < 14; i++)
                {
                    final CheckBox c = new CheckBox(m1);
                    c.setText(labels[i]);
                    c.setTextColor(m1.darkColor);
                    c.setChecked(checked[i]);
                    c.setOnCheckedChangeListener(new SwipeActionListener(m1, checked, i));
                    container.addView(c);
                }
                container.addView(m1.createLabel(16, m1.getString(R.string.tool_swipe_right), true));
                final Spinner action = new Spinner(m1);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(m1, android.R.layout.simple_spinner_dropdown_item, questions);
                action.setAdapter(adapter);
                container.addView(action);
                int selectedAction = sp.getInt("swipe_right", 0);
                // The spinner has four entries, so a stored index outside 0..3 falls back to 0; a
                // stored 5, for example, shows the first entry.
                action.setSelection(selectedAction >= 0 && selectedAction <= 3 ? selectedAction : 0);
                ScrollView scrollView = new ScrollView(m1);
                scrollView.addView(container);
                new ActivityAlertBuilder(m1, m1)
                    .setTitle(R.string.tool_gestures)
                    .setView(scrollView)
                    .setPositiveButton(R.string.tool_save, new MailDialogClickListener(m1, checked, sp, action, 0))
                    .setNegativeButton(R.string.back, new DialogClickListener2(m1, 9))
                    .show();
                break;
            case 8:
                activity.updateScrollToTopVisibility();
                break;
            case 9:
                activity.showTranslationLanguageDialog(null, true, false, false);
                break;
            case 10:
                activity.showTranslationLanguageDialog(null, true, true, false);
                break;
            case 11:
                activity.finish();
                break;
            case 12:
                // Writes the opposite of the current darkMode; apply() updates the in-memory
                // preferences at once, so any read of these preferences after this line already
                // sees the toggled value.
                activity.getSharedPreferences("appearance", 0).edit().putBoolean("dark_mode", !activity.darkMode).apply();
                activity.loadAppearance();
                // After the theme change the visible screen is rebuilt: the mailbox list when
                // attachmentsReady is set, otherwise the login screen if the account email is
                // empty; the customize menu is shown in every case.
                if(activity.attachmentsReady)
                {
                    activity.renderMailboxList();
                }
                else if(activity.accountEmail.isEmpty())
                {
                    activity.showLoginScreen();
                }
                activity.showCustomizeMenu();
                break;
            case 13:
                activity.draftSaved = false;
                activity.showMainMenu();
                break;
            case 14:
                activity.showSearchDialog();
                break;
            case 15:
                // Code 29 goes through post on actionBarLayout2, so the scroll runs after the work
                // already queued on the UI thread.
                if (activity.actionBarLayout2 != null)
                {
                    activity.actionBarLayout2.post(new ActivityAction(activity, 29));
                }
                break;
            case 16:
                if (activity.replyButton != null)
                {
                    activity.replyButton.performClick();
                }
                break;
            case 17:
                // Opening the key page needs an app that handles VIEW for an https link; when none
                // does, startActivity throws and a toast is shown instead.
                try
                {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://aistudio.google.com/apikey")));
                }
                catch (Exception e)
                {
                    Toast.makeText(activity, R.string.gemini_failed, Toast.LENGTH_LONG).show();
                }
                break;
            case 18:
                activity.showMainMenu();
                break;
            case 19:
                activity.replyButton.setEnabled(true);
                activity.replyButton.setText("Riprova invio");
                break;
            case 20:
                // Asks the system document picker for one openable image; the result comes back to
                // the activity's result callback under request code 904.
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.setType("image/*");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.addFlags(65);
                try
                {
                    activity.startActivityForResult(intent, 904);
                }
                catch (Exception e2)
                {
                    Toast.makeText(activity, "Impossibile aprire la galleria", Toast.LENGTH_LONG).show();
                }
                break;
            case 21:
                activity.reloadCurrent();
                break;
            case 22:
                activity.showTypographyDialog();
                break;
            case 23:
                // Returns to the login screen, then explains in a dialog that the provider gave no
                // refresh token, so the user can authorize full access again.
                activity.showLoginScreen();
                new ActivityAlertBuilder(activity, activity)
                    .setTitle("Accesso incompleto")
                    .setMessage("Il provider non ha restituito il token di rinnovo necessario per mantenere la posta sincronizzata. Riprova autorizzando l’accesso completo.")
                    .setPositiveButton("OK", null)
                    .show();
                break;
            case 24:
                activity.showColorMenu(new CloseDialogListener(activity, 6));
                break;
            case 25:
                // Removes the wallpaper preference keys, resets the related in-memory fields and
                // deletes the stored image before loadWallpaper runs, so the reload starts from
                // defaults; File.delete just returns false when the file is absent.
                activity.getSharedPreferences("appearance", 0).edit().remove("wallpaper").remove("wallpaper_focus_x").remove("wallpaper_focus_y").remove("wallpaper_zoom").apply();
                activity.currentAccount2 = null;
                activity.focusY = 0.5f;
                activity.alphaValue = 0.5f;
                activity.textScale = 1f;
                new File(activity.getFilesDir(), "gurumail-wallpaper.image").delete();
                activity.loadWallpaper();
                activity.showCustomizeMenu();
                break;
            case 26:
                // Unlike code 0, codes 26 and 27 set alreadyLoaded before starting, passing true
                // for 26 and false for 27 to startBackupOrRestore.
                activity.alreadyLoaded = true;
                activity.startBackupOrRestore(true);
                break;
            case 27:
                activity.alreadyLoaded = true;
                activity.startBackupOrRestore(false);
                break;
            case 28:
                // Leaves multi-select: the mode flag and the selected set are both cleared before
                // reloadCurrent runs.
                activity.selectionMode = false;
                activity.selectedMessages.clear();
                activity.reloadCurrent();
                break;
            default:
                // Smoothly scrolls the message list to the top of actionBarLayout2; nothing
                // happens when the list view is not set.
                if (activity.messageListView != null)
                {
                    activity.messageListView.smoothScrollTo(0, activity.actionBarLayout2.getTop());
                }
                break;
        }
    }
}
