/*
 * Performs one of many activity actions, chosen by the action code fixed at construction, for use
 * as a click or menu handler. Most branches only call into MainActivity. The others toggle
 * appearance preferences, build the outline-width dialog, grow the page size, gate the app-lock
 * toggle on device authentication, choose the sending account before composing, or confirm
 * emptying a folder. Branches that change preferences reload appearance, redraw the mailbox list
 * only when attachmentsReady is set, and reopen the customize menu so the change shows at once.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import k1.AccountFilter;
import biometric.BiometricAuthenticator;
import platform.ContextInjector;

public final class MainActionRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainActionRunnable(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int action = this.action;
        // Stays false and is passed wherever a false argument is needed.
        boolean falseFlag = false;
        MainActivity activity = this.activity;
        switch (action) {
            case 0:
                // Writes the inverse of the hasStroke value currently loaded, so each run flips
                // outlines relative to what the activity shows.
                activity.getSharedPreferences("appearance", 0).edit().putBoolean("outlines_enabled", !activity.hasStroke).apply();
                activity.loadAppearance();
                if (activity.attachmentsReady) {
                    activity.renderMailboxList();
                }
                activity.showCustomizeMenu();
                return;
            case 1:
                Toast.makeText(activity, R.string.translation_engine_unavailable, Toast.LENGTH_LONG).show();
                return;
            case 2:
                {
                    // One-element array, so StrokeSeekListener and the Save listener
                    // (DialogActionListener kind 0) share one mutable width value.
                    int[] widthHolder = {activity.strokeWidth};
                    LinearLayout layout = androidx.activity.f_2.g(activity, 1);
                    layout.setPadding(activity.dpToPx(20), activity.dpToPx(8), activity.dpToPx(20), activity.dpToPx(12));
                    TextView view = activity.createLabel(16, activity.getString(R.string.outline_width_value, widthHolder[0]), true);
                    view.setGravity(17);
                    layout.addView(view, new LinearLayout.LayoutParams(-1, activity.dpToPx(40)));
                    TextView toggleView = activity.createLabel(15, activity.getString(R.string.outlines_on), true);
                    toggleView.setGravity(17);
                    toggleView.setPadding(activity.dpToPx(12), activity.dpToPx(8), activity.dpToPx(12), activity.dpToPx(8));
                    GradientDrawable drawable = activity.createRoundedBackground(activity.buttonColor3, 14);
                    // The sample button gets a stroke of the current width and colour, so the
                    // preview matches the stored setting before the slider moves.
                    drawable.setStroke(activity.dpToPx(widthHolder[0]), activity.strokeColor);
                    toggleView.setBackground(drawable);
                    ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-1, activity.dpToPx(64));
                    params.setMargins(0, activity.dpToPx(4), 0, activity.dpToPx(8));
                    layout.addView(toggleView, params);
                    SeekBar bar = new SeekBar(activity);
                    bar.setMax(5);
                    // Progress is the width minus one, with a maximum of 5, so a stored width of 3
                    // shows as progress 2.
                    bar.setProgress(widthHolder[0] - 1);
                    bar.setProgressTintList(ColorStateList.valueOf(activity.backToTopColor));
                    bar.setThumbTintList(ColorStateList.valueOf(activity.backToTopColor));
                    layout.addView(bar, new LinearLayout.LayoutParams(-1, activity.dpToPx(44)));
                    bar.setOnSeekBarChangeListener(new StrokeSeekListener(activity, widthHolder, view, drawable));
                    // Cancel has no listener. Save passes widthHolder to DialogActionListener kind
                    // 0, which stores the value and redraws.
                    AlertDialog dialog = new ActivityAlertBuilder(activity, activity).setTitle(R.string.outline_width).setView(layout).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.tool_save, new DialogActionListener(activity, 0, widthHolder)).create();
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(false);
                    activity.styleDialog(dialog);
                    return;
                }
            case 3:
                activity.refreshMailbox();
                return;
            case 4:
                activity.markSelected(falseFlag);
                return;
            case 5:
                activity.restoreFilterState();
                // After the filter state is restored, an active filter reloads the folder's
                // messages; otherwise the current list is only redrawn.
                if (activity.filterActive) {
                    activity.reloadFolderMessages();
                } else {
                    activity.renderMailboxList();
                }
                return;
            case 6:
                activity.restoreFilterState();
                // The page grows by 40 entries, for example from 40 to 80, before the reload or
                // redraw. Case 19 grows it the same way but refreshes the list instead.
                activity.pageSize += 40;
                if (activity.filterActive) {
                    activity.reloadFolderMessages();
                } else {
                    activity.renderMailboxList();
                }
                return;
            case 7:
                activity.selectionMode = false;
                // Leaving selection mode clears both the selected set and seenIds before
                // refreshing, so no stale marks remain.
                activity.selectedMessages.clear();
                activity.seenIds.clear();
                activity.refreshList();
                return;
            case 8:
                activity.showAccountOptions();
                return;
            case 9:
                {
                    String mailboxKey = activity.getCurrentMailboxKey();
                    AccountFilter accountFilter = activity.bodyCache;
                    // The loading indicator is on only while the current mailbox's fetch is
                    // running and not yet finished.
                    activity.isLoading2 = accountFilter.isRunning(mailboxKey) && !accountFilter.isFinished(mailboxKey);
                    activity.updateRefreshIndicator();
                    return;
                }
            case 10:
                activity.alreadyLoaded = true;
                // alreadyLoaded is set first in both the backup (true) and restore (false) paths.
                activity.startBackupOrRestore(true);
                return;
            case 11:
                activity.alreadyLoaded = true;
                activity.startBackupOrRestore(false);
                return;
            case 12:
                activity.updateRefreshIndicator();
                return;
            case 13:
                activity.appLocked = false;
                activity.removeBannerView();
                return;
            case 14:
                activity.showSignatureAccountDialog();
                return;
            case 15:
                new ActivityAction(activity, 10).run();
                return;
            case 16:
                {
                    boolean multi = activity.isMultiFolder();
                    activity.resetPagingState();
                    activity.accountChooserShown = true;
                    // Paging is reset first. In multi-account mode MULTI_ALL opens, otherwise ALL.
                    activity.openFolder(multi ? "MULTI_ALL" : "ALL");
                    return;
                }
            case 17:
                activity.showSearchDialog();
                return;
            case 18:
                {
                    boolean appLock = activity.getSharedPreferences("security", 0).getBoolean("app_lock", false);
                    KeyguardManager keyguard = (KeyguardManager) activity.getSystemService("keyguard");
                    boolean deviceLocked = keyguard != null && keyguard.isDeviceSecure();
                    BiometricAuthenticator authenticator = new BiometricAuthenticator(new ContextInjector(activity, 1));
                    boolean canAuth = true;
                    // A nonzero result from canAuthenticate means the requested authenticator set
                    // is not usable, so canAuth becomes false. The set requested depends on the
                    // API level.
                    if (authenticator.canAuthenticate(Build.VERSION.SDK_INT >= 30 ? 32783 : 255) != 0) {
                        canAuth = falseFlag;
                    }
                    // The lock can be turned off any time, but turned on only when the device can authenticate
                    if (!appLock && (!deviceLocked || Build.VERSION.SDK_INT < 28) && !canAuth) {
                        Toast.makeText(activity, R.string.security_lock_unavailable, Toast.LENGTH_LONG).show();
                    } else {
                        // Both directions go through authenticateBiometric. PreferenceToggleTask
                        // receives the current appLock value, so it runs only after a successful
                        // authentication.
                        activity.authenticateBiometric(new PreferenceToggleTask(activity, appLock, 1), new CacheEvictionTask(1));
                    }
                    return;
                }
            case 19:
                activity.pageSize += 40;
                activity.refreshList();
                return;
            case 20:
                activity.navigateBack();
                return;
            case 21:
                activity.resetPagingState();
                activity.renderMailboxList();
                return;
            case 22:
                {
                    String accountEmailKey;
                    if (activity.isMultiFolder()) {
                        // Unified accounts are preferred. If none are set, every stored account
                        // address is offered instead.
                        ArrayList accounts = new ArrayList<>(activity.accountStore.listUnifiedAccounts());
                        if (accounts.isEmpty()) {
                            accounts.addAll(activity.accountStore.listAccountAddresses());
                        }
                        // With exactly one account, composing starts from it directly. With none,
                        // a toast is shown. With two or more, the user picks one from a list.
                        if (accounts.size() == 1) {
                            accountEmailKey = (String) accounts.get(0);
                            String[] account = activity.accountStore.loadAccount(accountEmailKey);
                            if (account == null) {
                                Toast.makeText(activity, "Account non disponibile", Toast.LENGTH_LONG).show();
                            } else {
                                // The chosen account becomes the sender here without a
                                // setActiveAccount call, unlike the draft-restore path in
                                // DialogActionListener kind 5.
                                activity.accountEmail = account[0];
                                activity.accountName = account[1];
                                activity.currentFolder2 = "ALL";
                                activity.activeAccountKey = "";
                                activity.checkSavedDraft("", "", null);
                            }
                        } else if (accounts.isEmpty()) {
                            Toast.makeText(activity, R.string.choose_one_account, Toast.LENGTH_LONG).show();
                        } else {
                            AlertDialog dialog = new ActivityAlertBuilder(activity, activity).setTitle("Invia da quale account?").setItems((CharSequence[]) accounts.stream().map(new ObjectFactory(20)).toArray(new StringArrayFactory(0)), new AccountActionsListener(activity, accounts, 2)).setNegativeButton(R.string.cancel, null).create();
                            dialog.show();
                            activity.styleDialog(dialog);
                        }
                    } else {
                        activity.checkSavedDraft("", "", null);
                    }
                    return;
                }
            case 23:
                // The folder is captured now, so confirming later empties this folder even if the
                // view has changed in the meantime.
                String folder = activity.currentFolder2;
                // Only in multi-account mode does ConfirmEmptyListener receive the unified
                // accounts; otherwise it gets an empty list.
                List selected = activity.isMultiFolder() ? new ArrayList<>(activity.accountStore.listUnifiedAccounts()) : Collections.emptyList();
                new ActivityAlertBuilder(activity, activity).setTitle("Svuotare " + activity.currentFolderTitle() + "?").setMessage("Tutte le email della cartella saranno eliminate definitivamente, anche quelle che non compaiono in questa schermata.").setNegativeButton(R.string.cancel, null).setPositiveButton("Svuota", new ConfirmEmptyListener(activity, folder, selected, 3)).show();
                return;
            case 24:
                // A new runnable with action 8, which shows account options, is handed to the
                // unified selection dialog.
                activity.showUnifiedSelectionDialog(new MainActionRunnable(activity, 8));
                return;
            case 25:
                activity.multiAccount = true;
                activity.showLoginScreen();
                return;
            case 26:
                activity.showHiddenSenders();
                return;
            case 27:
                activity.contactSupport();
                activity.showWriteUsDialog();
                return;
            case 28:
                // Inside the trash folder the selection is deleted permanently; in any other
                // folder it is moved to TRASH.
                activity.applyActionToSelection("TRASH".equals(activity.currentFolder2) ? "DELETE" : "TRASH");
                return;
            default:
                // Any unlisted code opens the support chat through a tg: link. The write-us dialog
                // follows only when that link opens. If no app handles it, the web address is
                // opened instead.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("tg://resolve?domain=ExampleSupportBot"));
                    activity.startActivity(intent);
                    activity.showWriteUsDialog();
                } catch (ActivityNotFoundException e) {
                    activity.openLink("https://web.telegram.org/k/#@ExampleSupportBot", new CloseDialogListener(activity, 10));
                }
        }
    }
}
