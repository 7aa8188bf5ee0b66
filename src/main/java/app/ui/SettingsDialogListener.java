/*
 * Handles the button and list clicks of the settings dialogs that MainActivity builds, with one
 * listener class serving many dialogs. The constructor stores the activity, two untyped payload
 * objects and a mode number, and onClick switches on that mode. Each branch casts the payloads to
 * the types it expects, then reads dialog input and writes preferences or activity fields. Most
 * branches end by reopening a dialog or starting the next step on the activity, so the listener
 * chooses what the user sees next.
 */
package app.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.rallavia.gurumail.MailWatch;
import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    /**
     * Selects the onClick branch; values 0 to 9 have their own branches, and any other value takes
     * the default branch that removes a sender entry.
     */
    public final int mode;
    public final MainActivity activity;
    /**
     * Payload whose type depends on mode: an int array of flag bits, a preference key array,
     * SharedPreferences, an account string, an EditText, a list, a Uri, a MailMessage or an email
     * string; the cast in each branch must match what the dialog passed.
     */
    public final Object primary;
    /**
     * Second payload, cast per mode in the same way, for example the checked-state array of a
     * checklist, a Spinner, or the Runnable array whose first element the default branch runs.
     */
    public final Object secondary;

    public SettingsDialogListener(MainActivity activity, Object primary, Object secondary, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Starts at -1 because the mode 0 loop pre-increments it, so the first flag read is index
        // 0.
        int selected = -1;
        MainActivity mainActivity = this.activity;
        Object secondary = this.secondary;
        Object primary = this.primary;
        switch (mode) {
            case 0:
                ExecutorService backgroundExecutor3 = MainActivity.backgroundExecutor3;
                {
                    mainActivity.getClass();
                    int flags = 0;
                    // Checklist item 0 is the "all" entry, so option n is at index n + 1.
                    while (true) {
                        int[] flagValues = (int[]) primary;
                        // Reads nine flags, indexes 0 to 8, so primary needs at least 9 entries
                        // and secondary at least 10.
                        if (++selected >= 9) {
                            break;
                        }
                        int index = selected + 1;
                        if (((boolean[]) secondary)[index]) flags |= flagValues[selected];
                    }
                    // When no option is checked, shows a message and reopens the chooser instead
                    // of saving an empty mask.
                    if (flags == 0) {
                        Toast.makeText(mainActivity, 2131623994, Toast.LENGTH_LONG).show();
                        mainActivity.showFeatureChooser();
                        break;
                    }
                    // Options 0x20 and 0x40 need option 0x1 as well.
                    if ((flags & 0x60) != 0 && (flags & 1) == 0) {
                        Toast.makeText(mainActivity, 2131623991, Toast.LENGTH_LONG).show();
                        mainActivity.showFeatureChooser();
                        break;
                    }
                    // Saved only after both checks pass, so a rejected choice leaves the previous
                    // mask in place.
                    mainActivity.flagMask = flags;
                    // With bit 0x80 set, control passes to LanguagePickerCallback instances and
                    // the login dialog is not opened here, so pendingUids is not reset on this
                    // path.
                    if ((flags & 128) != 0) {
                        L0.n_2 taskBuilder = X0.e_2.b().a();
                        LanguagePickerCallback languagePickerCallback = new LanguagePickerCallback(mainActivity);
                        taskBuilder.c(L0.h_2.a, languagePickerCallback);
                        taskBuilder.a(new LanguagePickerCallback(mainActivity));
                        break;
                    }
                    mainActivity.pendingUids = new ArrayList();
                    mainActivity.showLoginDialog();
                }
                break;
            case 1:
                backgroundExecutor3 = MainActivity.backgroundExecutor3;
                {
                    // Item 0 is an on/off switch: with a secret present it turns notifications
                    // off, otherwise it turns them on.
                    if (which == 0 && mainActivity.accountManager.hasNotificationSecret()) {
                        mainActivity.getSharedPreferences("notification_settings", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean("notifications_off_" + mainActivity.currentAccount2.toLowerCase(Locale.ROOT), true)
                                .putBoolean("notifications_explicit_off", true)
                                .apply();
                        mainActivity.accountManager.clearNotification();
                        MailWatch.cancelWatch(mainActivity);
                        mainActivity.rebuildMailList();
                        mainActivity.showNotificationSettings();
                        break;
                    }
                    if (which == 0) {
                        mainActivity.enableNotifications();
                        break;
                    }
                    // Item 5 is checked before the which >= 2 toggle branch, so it never reaches
                    // the key array and opens a status dialog instead.
                    if (which == 5) {
                        PowerManager powerManager = mainActivity.getSystemService(PowerManager.class);
                        ActivityManager activityManager = mainActivity.getSystemService(ActivityManager.class);
                        // isBackgroundRestricted exists only from API 28, so on older versions the
                        // app counts as unrestricted.
                        boolean restricted = Build.VERSION.SDK_INT >= 28 && activityManager.isBackgroundRestricted();
                        boolean ignoringBattery = powerManager.isIgnoringBatteryOptimizations(mainActivity.getPackageName());
                        // The first message is chosen only when the app is unrestricted and exempt
                        // from battery optimizations; if either check fails, the second one is
                        // used.
                        String status = mainActivity.getString(!restricted && ignoringBattery ? 2131624270 : 2131624272);
                        AlertDialog alertDialog = DialogUtils.AlertDialogFactory.createBuilder(mainActivity, mainActivity, 2131624269)
                                .setMessage(DialogUtils.AlertDialogFactory.stringBuilderOf(status, "\n\n")
                                        .append(mainActivity.getString(2131624271))
                                        .toString())
                                .setPositiveButton(2131624268, new DialogClickListener4(mainActivity, 22))
                                .setNegativeButton(2131623988, new DialogClickListener4(mainActivity, 23))
                                .create();
                        alertDialog.show();
                        mainActivity.styleDialog(alertDialog);
                        break;
                    }
                    if (which >= 2) {
                        mainActivity.getClass();
                        // Items from 2 on map to primary[which - 2], so which 3 toggles the key at
                        // index 1.
                        String key = ((String[]) primary)[which - 2];
                        SharedPreferences prefs = (SharedPreferences) secondary;
                        prefs.edit()
                                .putBoolean(key, !prefs.getBoolean(key, true))
                                .apply();
                        mainActivity.showNotificationSettings();
                        break;
                    }
                    // Only item 1 reaches this point, and it needs the notification secret before
                    // a check can run.
                    if (!mainActivity.accountManager.hasNotificationSecret()) {
                        Toast.makeText(mainActivity, 2131624285, Toast.LENGTH_SHORT).show();
                        mainActivity.showNotificationSettings();
                        break;
                    }
                    MailWatch.scheduleNow(mainActivity);
                    // Shows the last stored status, with a fixed fallback text when none exists,
                    // because the check just scheduled has not finished yet.
                    String message = mainActivity.accountManager.messagePrefs.getString("notification_status", "Nessun controllo completato")
                            + "\n\nAvvio un nuovo controllo. Il risultato sar\u00e0 disponibile riaprendo questa voce.";
                    new AlertBuilder(mainActivity, mainActivity)
                            .setTitle("Stato notifiche")
                            .setMessage(message)
                            .setPositiveButton("Indietro", new DialogClickListener4(mainActivity, 14))
                            .show();
                }
                break;
            case 2:
                ExecutorService mainExecutor = MainActivity.backgroundExecutor3;
                mainActivity.getClass();
                SharedPreferences preferences = (SharedPreferences) primary;
                Spinner swipeOptions = (Spinner) secondary;
                // Stores the spinner position, not the item text, so the order of the spinner
                // entries decides what each stored number means.
                preferences.edit().putInt("swipe_right", swipeOptions.getSelectedItemPosition()).apply();
                mainActivity.showSettingsMenu2();
                break;
            case 3:
                mainExecutor = MainActivity.backgroundExecutor3;
                mainActivity.getClass();
                String primaryAccount = (String) primary;
                List secondaryFolders = (List) secondary;
                // Runs an EmptyFolderTask for the account and folder list through the progress UI,
                // with MainActivityTask mode 7 passed as the second step.
                mainActivity.showSendProgress(new EmptyFolderTask(mainActivity, primaryAccount, secondaryFolders), new MainActivityTask(mainActivity, 7), null, null);
                break;
            case 4:
                mainExecutor = MainActivity.backgroundExecutor3;
                mainActivity.getClass();
                EditText passwordInput = (EditText) primary;
                EditText secondaryInput = (EditText) secondary;
                String password = passwordInput.getText().toString();
                // The password needs at least 12 characters and must equal the confirmation field;
                // for example "abc" fails on length even if both fields match.
                if (password.length() >= 12 && password.equals(secondaryInput.getText().toString())) {
                    mainActivity.pendingBackupPassword = password;
                    mainActivity.openBackupPicker(true);
                    break;
                }
                // On failure, shows a message and returns to the login dialog, leaving
                // pendingBackupPassword unchanged.
                Toast.makeText(mainActivity, 2131624007, Toast.LENGTH_LONG).show();
                mainActivity.showLoginDialog();
                break;
            case 5:
                mainExecutor = MainActivity.backgroundExecutor3;
                mainActivity.getClass();
                ArrayList refs = (ArrayList) primary;
                // The tapped row index selects the entry in refs, so the list order must match the
                // dialog rows.
                MessageRef selectedRef = (MessageRef) refs.get(which);
                String[] accountDetails = mainActivity.accountManager.getAccount(selectedRef.folder);
                // When getAccount returns null, nothing changes and the click is ignored.
                if (accountDetails != null) {
                    String conversationId = (String) secondary;
                    mainActivity.currentAccount2 = accountDetails[0];
                    mainActivity.accountName2 = accountDetails[1];
                    mainActivity.currentChatId = conversationId;
                    // Current account, name and chat id are set before rendering, so the single
                    // message is shown under the account that owns its folder.
                    mainActivity.renderMailList(Collections.singletonList(selectedRef.message));
                }
                break;
            case 6:
                mainExecutor = MainActivity.backgroundExecutor3;
                MailMessage message = (MailMessage) primary;
                String targetLanguage = mainActivity.currentLocale().toLanguageTag();
                String instructions = ((EditText) secondary).getText().toString();
                // Passes the message, action code 3, the current locale tag as the target language
                // and the user's typed instructions to the activity.
                mainActivity.runGeminiAction(message, 3, targetLanguage, instructions);
                break;
            case 7:
                mainExecutor = MainActivity.backgroundExecutor3;
                mainActivity.getClass();
                // Rebuilt from scratch, so accounts picked in an earlier pass do not carry over.
                mainActivity.pendingUids = new ArrayList();
                ArrayList<String> accountIds = (ArrayList) primary;
                // Checklist item 0 is the "all" entry, so account n is at index n + 1.
                for (int index = 0; index < accountIds.size(); index++) {
                    if (((boolean[]) secondary)[index + 1]) mainActivity.pendingUids.add(accountIds.get(index));
                }
                mainActivity.showLoginDialog();
                break;
            case 8:
                mainExecutor = MainActivity.backgroundExecutor3;
                mainActivity.getClass();
                String wallpaperName = ((EditText) secondary).getText().toString();
                mainActivity.importWallpaper((Uri) primary, false, wallpaperName);
                break;
            case 9:
                mainExecutor = MainActivity.backgroundExecutor3;
                mainActivity.getClass();
                ArrayList accountValues = (ArrayList) primary;
                ArrayList labels = (ArrayList) secondary;
                // The two lists are indexed in parallel by the tapped row, so they must have the
                // same length and order.
                String accountValue = (String) accountValues.get(which);
                String label = (String) labels.get(which);
                new AlertBuilder(mainActivity, mainActivity)
                        .setTitle("Mostrare di nuovo " + label + "?")
                        .setMessage("Account: " + accountValue)
                        .setNegativeButton("Annulla", new MainDialogListener(mainActivity, 6))
                        .setPositiveButton("Sblocca", new UnblockListener(mainActivity, accountValue, label, 1))
                        .show();
                break;
            default:
                String email = (String) primary;
                Runnable[] listener = (Runnable[]) secondary;
                ExecutorService listExecutor = MainActivity.backgroundExecutor3;
                mainActivity.getClass();
                try {
                    SharedPreferences appearance = mainActivity.getSharedPreferences("appearance", Context.MODE_PRIVATE);
                    JSONArray senders = MailUtil.readJsonArray(appearance);
                    JSONArray updated = new JSONArray();
                    // Copies every entry whose "id" differs from email, so duplicate entries for
                    // that address are all removed.
                    for (int i = 0; i < senders.length(); i++) {
                        if (!email.equals(senders.getJSONObject(i).optString("id"))) updated.put(senders.getJSONObject(i));
                    }
                    MailUtil.writeJsonArray(appearance, updated);
                    // Runs the refresh callback only after the write; any exception, including a
                    // malformed entry, skips both the write and the callback and shows a message
                    // instead.
                    listener[0].run();
                } catch (Exception e) {
                    Toast.makeText(mainActivity, 2131624405, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

}
