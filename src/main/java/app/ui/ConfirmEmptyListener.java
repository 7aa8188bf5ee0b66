/*
 * Handles a dialog button or list-item click. The mode picks one of several actions, and data and
 * extra carry that action's payload, cast to the needed types at click time. The actions cover
 * sticker removal, account and message choices, export and backup steps, a Gemini request, reply
 * prefill and the notification settings menu. In several modes the click position n indexes into
 * lists passed in when the dialog was built, so those lists must line up with the dialog rows. A
 * payload of the wrong type for its mode fails with ClassCastException.
 */
package app.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.Toast;

import app.mail.worker.AccountTask;

import com.rallavia.gurumail.MailWatch;
import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;
import com.rallavia.gurumail.SortingRules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public final class ConfirmEmptyListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Object data;
    public final Object extra;

    public ConfirmEmptyListener(MainActivity activity, Object data, Object extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        int n2 = this.mode;
        MainActivity mainActivity = this.activity;
        Object object = this.extra;
        Object object2 = this.data;
        switch (n2) {
            // Any mode not listed below removes a sticker: data is the sticker id and extra holds
            // a one-element callback array.
            default: {
                String object3 = (String)object2;
                Runnable[] runnableArray = (Runnable[])object;
                try {
                    SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("appearance", 0);
                    JSONArray jSONArray2 = MailAppUtils.loadStickerLibrary(sharedPreferences);
                    JSONArray jSONArray3 = new JSONArray();
                    int n42 = 0;
                    // Rebuilds the library without every entry whose "id" equals the given id, so
                    // duplicates are all removed. A missing id leaves the library unchanged.
                    while (n42 < jSONArray2.length()) {
                        if (!object3.equals(jSONArray2.getJSONObject(n42).optString("id"))) {
                            jSONArray3.put(jSONArray2.getJSONObject(n42));
                        }
                        ++n42;
                    }
                    MailAppUtils.saveStickerLibrary(sharedPreferences, jSONArray3);
                    // The callback runs only after the save. Because it sits inside the try, an
                    // exception it throws also produces the sticker_error toast.
                    runnableArray[0].run();
                    return;
                }
                catch (Exception exception) {
                    Toast.makeText(mainActivity, R.string.sticker_error, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // Both lists are indexed by the clicked row, so entry n of each belongs to the same
            // row. The confirm button hands the pair to LinkDialogClickListener mode 1.
            case 9: {
                ArrayList arrayList = (ArrayList)object2;
                ArrayList arrayList2 = (ArrayList)object;
                String string2 = (String)arrayList.get(n);
                String string3 = (String)arrayList2.get(n);
                new ActivityAlertBuilder(mainActivity, mainActivity).setTitle("Mostrare di nuovo " + string3 + "?").setMessage("Account: " + string2).setNegativeButton("Annulla", new MenuClickListener(mainActivity, 9)).setPositiveButton("Sblocca", new LinkDialogClickListener(mainActivity, string2, string3, 1)).show();
                return;
            }
            case 8: {
                Uri uri = (Uri)object2;
                EditText editText = (EditText)object;
                mainActivity.startExport(uri, false, editText.getText().toString());
                return;
            }
            // Data is the list of AccountMessage rows shown in the dialog, and extra is the key to
            // make active. If the account cannot be loaded, nothing changes.
            case 7: {
                int n7;
                ArrayList arrayList = (ArrayList)object2;
                String string4 = (String)object;
                AccountMessage accountMessage = (AccountMessage)arrayList.get(n);
                String[] stringArray = mainActivity.accountStore.loadAccount(accountMessage.accountName);
                if (stringArray != null) {
                    n7 = 1;
                    // The active account's address, name and key are set before renderList is
                    // called with the single chosen message.
                    mainActivity.accountEmail = stringArray[n7 - 1];
                    mainActivity.accountName = stringArray[n7];
                    mainActivity.activeAccountKey = string4;
                    mainActivity.renderList(Collections.singletonList(accountMessage.message));
                }
                return;
            }
            // Data holds the model codes from ModelListCallback, and the checkbox array is one
            // longer because of the select-all row.
            case 6: {
                int n7;
                ArrayList arrayList = (ArrayList)object2;
                boolean[] booleanArray = (boolean[])object;
                // The selection is rebuilt from scratch. For codes [de, fr] with checks [true,
                // false, true], only fr is kept.
                mainActivity.exportSelection = new ArrayList();
                int n8 = 0;
                while (n8 < arrayList.size()) {
                    // choice 0 is the select-all row, so the choices are shifted by one
                    if (booleanArray[n7 = n8 + 1]) {
                        mainActivity.exportSelection.add((String)arrayList.get(n8));
                    }
                    ++n8;
                }
                mainActivity.showBackupPasswordDialog();
                return;
            }
            // Mode 3 is passed to runGeminiRequest with the current locale's language tag and the
            // text typed in the dialog.
            case 5: {
                MailMessage mailMessage = (MailMessage)object2;
                EditText editText = (EditText)object;
                mainActivity.runGeminiRequest(mailMessage, 3, mainActivity.getCurrentLocale().toLanguageTag(), editText.getText().toString());
                return;
            }
            // Both fields must match and be at least 12 characters long. A mismatch or a short
            // entry shows a toast and reopens the same dialog.
            case 4: {
                EditText editText = (EditText)object2;
                EditText editText2 = (EditText)object;
                String string5 = editText.getText().toString();
                if (string5.length() >= 12 && string5.equals(editText2.getText().toString())) {
                    // The password is kept on the activity before the document picker opens, since
                    // the picker's result arrives later.
                    mainActivity.pendingBackupPassword = string5;
                    mainActivity.launchBackupDocumentPicker(true);
                    return;
                }
                Toast.makeText(mainActivity, R.string.backup_password_invalid, Toast.LENGTH_LONG).show();
                mainActivity.showBackupPasswordDialog();
                return;
            }
            // The account task runs through runMailOperation with ActivityAction 28 as its
            // companion action; both remaining arguments are null.
            case 3: {
                String string6 = (String)object2;
                List list = (List)object;
                mainActivity.runMailOperation(new AccountTask(mainActivity, string6, list), new ActivityAction(mainActivity, 28), null, null);
                return;
            }
            // The chosen text is written into slot 0 of the shared array before the reply button
            // click is simulated.
            case 2: {
                String[] stringArray = (String[])object2;
                String string7 = (String)object;
                stringArray[0] = string7;
                mainActivity.replyButton.performClick();
                return;
            }
            // The notification settings menu, where n is the clicked row. Rows 0, 5 and 6 have
            // their own branches. Rows 2 and above toggle a preference, and any other position
            // checks the notification status.
            case 1: {
                String[] stringArray = (String[])object2;
                SharedPreferences sharedPreferences = (SharedPreferences)object;
                // Row 0 works as an on/off switch. When a notification secret exists, it turns
                // notifications off for the current address (lowercased with Locale.ROOT), clears
                // the stored state, cancels the watch and redraws the views. Otherwise it starts
                // notifications.
                if (n == 0 && mainActivity.accountStore.hasNotificationSecret()) {
                    mainActivity.getSharedPreferences("notification_settings", 0).edit().putBoolean("notifications_off_" + mainActivity.accountEmail.toLowerCase(Locale.ROOT), true).putBoolean("notifications_explicit_off", true).apply();
                    mainActivity.accountStore.clearNotificationState();
                    MailWatch.cancelWatch(mainActivity);
                    mainActivity.renderMailboxList();
                    mainActivity.showNotificationSettings();
                    return;
                }
                if (n == 0) {
                    mainActivity.startNotifications();
                    return;
                }
                if (n == 5) {
                    // Four parallel lists are built: account, folder key, row label and checked
                    // state. They stay aligned by index with the dialog rows and the checkbox
                    // array.
                    ArrayList arrayList5 = new ArrayList();
                    ArrayList arrayList6 = new ArrayList();
                    ArrayList arrayList7 = new ArrayList();
                    ArrayList arrayList8 = new ArrayList();
                    ArrayList accounts = mainActivity.accountStore.listAccountAddresses();
                    int n9 = accounts.size();
                    int n10 = 0;
                    while (n10 < n9) {
                        String string8 = (String)accounts.get(n10);
                        ++n10;
                        // Each account gets INBOX and SPAM, followed by its custom folders in key
                        // form.
                        ArrayList folders = new ArrayList();
                        folders.add("INBOX");
                        folders.add("SPAM");
                        for (Object customFolder : SortingRules.loadFolders(mainActivity.accountStore, string8)) {
                            folders.add(SortingRules.customFolderKey((String)customFolder));
                        }
                        for (Object folderEntry : folders) {
                            String folder = (String)folderEntry;
                            arrayList5.add(string8);
                            arrayList6.add(folder);
                            // The label drops the 7-character "CUSTOM:" prefix, so "CUSTOM:Work"
                            // shows as "Work".
                            arrayList7.add(mainActivity.getString(R.string.notification_folder_row, string8, folder.startsWith("CUSTOM:") ? folder.substring(7) : folder));
                            // A row is checked unless its stored preference is true, so a folder
                            // with no stored value starts checked.
                            arrayList8.add(!mainActivity.accountStore.messagePrefs.getBoolean(MailStore.notificationFolderKey(string8, folder), false));
                        }
                    }
                    // Every account adds at least two rows, so this list is empty only when there
                    // are no accounts.
                    if (arrayList7.isEmpty()) {
                        new ActivityAlertBuilder(mainActivity, mainActivity).setTitle(R.string.notification_folders).setMessage(R.string.notification_folders_empty).setPositiveButton(R.string.back, new DialogClickListener2(mainActivity, 24)).show();
                        return;
                    }
                    boolean[] blArray = new boolean[arrayList8.size()];
                    int n12 = 0;
                    while (n12 < blArray.length) {
                        blArray[n12] = (Boolean)arrayList8.get(n12);
                        ++n12;
                    }
                    // The same boolean array goes to the choice listener and to the save listener,
                    // along with the account and folder lists.
                    AlertDialog alertDialog = androidx.activity.f_2.f(mainActivity, mainActivity, R.string.notification_folders).setMultiChoiceItems((CharSequence[])arrayList7.toArray(new CharSequence[0]), blArray, new ChoiceDialogListener(blArray, 2)).setPositiveButton(R.string.tool_save, new MailDialogClickListener(mainActivity, blArray, arrayList5, arrayList6, 3)).setNegativeButton(R.string.back, new DialogClickListener2(mainActivity, 25)).create();
                    alertDialog.show();
                    mainActivity.styleDialog(alertDialog);
                    return;
                }
                if (n == 6) {
                    PowerManager powerManager = mainActivity.getSystemService(PowerManager.class);
                    ActivityManager activityManager = mainActivity.getSystemService(ActivityManager.class);
                    int n13 = 0;
                    // isBackgroundRestricted exists only from API 28, so on older devices only the
                    // battery optimization check counts.
                    if (Build.VERSION.SDK_INT >= 28 && activityManager.isBackgroundRestricted()) {
                        n13 = 1;
                    }
                    boolean ignoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(mainActivity.getPackageName());
                    // The "allowed" text appears only when the app is both not
                    // background-restricted and ignoring battery optimizations.
                    String string9 = mainActivity.getString(n13 == 0 && ignoringBatteryOptimizations ? R.string.notification_background_allowed : R.string.notification_background_limited);
                    String message = androidx.activity.f_2.o(string9, "\n\n").append(mainActivity.getString(R.string.notification_background_help)).toString();
                    AlertDialog alertDialog = androidx.activity.f_2.f(mainActivity, mainActivity, R.string.notification_background).setMessage(message).setPositiveButton(R.string.notification_app_settings, new DialogClickListener2(mainActivity, 26)).setNegativeButton(R.string.back, new DialogClickListener2(mainActivity, 27)).create();
                    alertDialog.show();
                    mainActivity.styleDialog(alertDialog);
                    return;
                }
                // This also catches rows 2 to 4 and any row past 6; row n maps to key n-2. The
                // default is true, so the first toggle of an unset key stores false.
                if (n >= 2) {
                    String object6 = stringArray[n - 2];
                    sharedPreferences.edit().putBoolean(object6, !sharedPreferences.getBoolean(object6, true)).apply();
                    mainActivity.showNotificationSettings();
                    return;
                }
                // Any remaining position, including row 1 and negative button positions, reaches
                // this check. It schedules an immediate check and shows the last stored status, or
                // asks for notifications to be enabled first.
                if (mainActivity.accountStore.hasNotificationSecret()) {
                    MailWatch.scheduleNow(mainActivity, true);
                    new ActivityAlertBuilder(mainActivity, mainActivity).setTitle("Stato notifiche").setMessage(mainActivity.accountStore.messagePrefs.getString("notification_status", "Nessun controllo completato") + "\n\nAvvio un nuovo controllo. Il risultato sar\u00e0 disponibile riaprendo questa voce.").setPositiveButton("Indietro", new DialogClickListener2(mainActivity, 14)).show();
                    return;
                }
                Toast.makeText(mainActivity, R.string.notifications_enable, Toast.LENGTH_SHORT).show();
                mainActivity.showNotificationSettings();
                return;
            }
            // Data holds 9 flag bits, and the checkbox array has 10 entries with select-all at
            // index 0. The checked rows' flags are ORed together.
            case 0: {
                int n14;
                int[] nArray = (int[])object2;
                boolean[] blArray = (boolean[])object;
                int n15 = 0;
                n = 0;
                while (n < 9) {
                    // choice 0 is the select-all row, so the choices are shifted by one
                    if (blArray[n14 = n + 1]) {
                        n15 |= nArray[n];
                    }
                    n = n14;
                }
                // With no row checked, the mask stays 0 and the dialog reopens.
                if (n15 == 0) {
                    Toast.makeText(mainActivity, R.string.backup_choose_one, Toast.LENGTH_LONG).show();
                    mainActivity.showBackupContentsDialog();
                    return;
                }
                // Flag 0x20 or 0x40 needs bit 1 as well: a mask of 0x41 passes, while 0x40 alone
                // shows the backup_accounts_required toast.
                if ((n15 & 0x60) != 0 && (n15 & 1) == 0) {
                    Toast.makeText(mainActivity, R.string.backup_accounts_required, Toast.LENGTH_LONG).show();
                    mainActivity.showBackupContentsDialog();
                    return;
                }
                mainActivity.exportFlags = n15;
                // When 0x80 is set, the flow continues asynchronously in ModelListCallback, which
                // lists downloaded models. Otherwise the export selection is emptied and the
                // password dialog opens directly.
                if ((n15 & 0x80) != 0) {
                    app.tasks.TranslationTask translationTask = n3.e_2.b().a();
                    translationTask.addOnSuccessListener(app.tasks.TaskExecutors.mainThreadExecutor, new ModelListCallback(mainActivity));
                    translationTask.addOnFailureListener(new ModelListCallback(mainActivity));
                    return;
                }
                mainActivity.exportSelection = new ArrayList();
                mainActivity.showBackupPasswordDialog();
            }
        }
    }
}
