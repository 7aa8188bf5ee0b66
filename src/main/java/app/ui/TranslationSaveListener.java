/*
 * Click listener with four actions chosen by kind, using two Object slots and a flag whose meaning
 * changes with the kind. Kind 0 toggles a draft group's key while drafting and otherwise loads a
 * draft from JSON. Kind 1 dismisses a dialog and may show an action sheet. Kind 2 saves a set of
 * translation targets to the appearance preferences. Kind 3, and any kind above 3, starts SMTP
 * verification for an address. The two shorter constructors fix the kind at 0 and 3 and say what
 * each slot holds.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import app.screens.UiUpdate;

import com.rallavia.gurumail.MainActivity;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public final class TranslationSaveListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final Object primary;
    public final Object secondary;
    public final boolean flag;

    public TranslationSaveListener(int kind, MainActivity mainActivity, Object primary, Object secondary, boolean flag) {
        this.kind = kind;
        this.activity = mainActivity;
        this.primary = primary;
        this.flag = flag;
        this.secondary = secondary;
    }

    public TranslationSaveListener(MainActivity mainActivity, boolean selected, String key, JSONObject json) {
        this.kind = 0;
        this.activity = mainActivity;
        this.flag = selected;
        this.primary = key;
        this.secondary = json;
    }

    public TranslationSaveListener(AlertDialog alertDialog, MainActivity mainActivity, String address, boolean confirmed) {
        this.kind = 3;
        this.activity = mainActivity;
        this.flag = confirmed;
        this.secondary = alertDialog;
        this.primary = address;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = this.activity;
                String key = (String) this.primary;
                JSONObject json = (JSONObject) this.secondary;
                boolean selected = this.flag;
                if (mainActivity.drafting) {
                    // When selected is true the key is removed from expandedGroups; when false it
                    // is added. showDrafts then redraws from the updated set.
                    if (selected) {
                        mainActivity.expandedGroups.remove(key);
                    } else {
                        mainActivity.expandedGroups.add(key);
                    }
                    mainActivity.showDrafts();
                } else {
                    mainActivity.loadDraftFromJson(key, json);
                }
                return;
            }
            case 1: {
                MainActivity mainActivity = this.activity;
                PopupMenu popupMenu = (PopupMenu) this.secondary;
                boolean showSheet = this.flag;
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                mainActivity.getClass();
                ((AlertDialog) this.primary).dismiss();
                // The dialog held in primary is dismissed whatever the flag says. The action sheet
                // then opens only when the flag is true, with false as its second argument.
                if (showSheet) {
                    mainActivity.showActionSheet(popupMenu, false);
                }
                return;
            }
            case 2: {
                MainActivity mainActivity = this.activity;
                HashSet hashSet = (HashSet) this.primary;
                boolean enabled = this.flag;
                AddressListRefresh addressListRefresh = (AddressListRefresh) this.secondary;
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                mainActivity.getClass();
                // An empty set is refused with a short toast, and nothing is saved or refreshed.
                if (hashSet.isEmpty()) {
                    Toast.makeText(mainActivity, 2131624508, 0).show();
                } else {
                    MailUtil.saveTranslationTargets(mainActivity.getSharedPreferences("appearance", 0), enabled, hashSet);
                    addressListRefresh.run();
                    Toast.makeText(mainActivity, 2131624505, 0).show();
                }
                return;
            }
            default: {
                MainActivity mainActivity = this.activity;
                AlertDialog alertDialog = (AlertDialog) this.secondary;
                String address = (String) this.primary;
                boolean confirmed = this.flag;
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                mainActivity.getClass();
                // Without confirmation the dialog is simply closed and no account is touched.
                if (!confirmed) {
                    alertDialog.dismiss();
                    return;
                }
                Set<String> set = SmtpDiagnostics.activeAccounts;
                // activeAccounts doubles as an in-progress guard: add returns false when the
                // normalized address is already present. A repeated request for the same address
                // then only shows a long toast and starts no second verification.
                if (!set.add(SmtpDiagnostics.normalizeAddress(address))) {
                    Toast.makeText(mainActivity, 2131624395, 1).show();
                    return;
                }
                alertDialog.dismiss();
                String[] accountCacheResult = mainActivity.accountManager.getAccount(address);
                // When no account data is found, the address is taken back out of the guard set so
                // a later attempt is not blocked.
                if (accountCacheResult == null) {
                    set.remove(SmtpDiagnostics.normalizeAddress(address));
                    Toast.makeText(mainActivity, 2131624425, 1).show();
                    return;
                } else {
                    // The progress dialog is indeterminate and not cancelable. It is handed to
                    // UiUpdate together with the account data, and the verification runs on its
                    // own named thread.
                    ProgressDialog progressShow = ProgressDialog.show(mainActivity, mainActivity.getString(2131623963), mainActivity.getString(2131624395), true, false);
                    new Thread(new UiUpdate(mainActivity, accountCacheResult, address, progressShow, 9), "MailApp-SMTP-verification").start();
                    return;
                }
            }
        }
    }
}
