/*
 * Runs one of the main screen's numbered actions on MainActivity: menus, dialogs, paging,
 * selection and folder changes, with ids 0 to 28 handled one by one and any other id closing the
 * current dialog. Most branches call one activity method. Some first change shared fields such as
 * pageSize, refreshing or hasMoreMessages, which the following rebuild or load then reads. Dialog
 * branches build AlertDialogs whose listeners reach back into the activity through the same
 * activity reference.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class MainActivityTask implements Runnable {
    public final int actionId;
    public final MainActivity activity;
    public MainActivityTask(MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0: {
                // Toggle card outlines
                ExecutorService executor = MainActivity.backgroundExecutor3;
                // Writes the inverse of the current hasStroke into preferences and then reloads
                // appearance, so hasStroke takes its new value from the saved setting. The list is
                // rebuilt only while it is loaded, and the settings menu is shown again
                // afterwards.
                activity.getSharedPreferences("appearance", 0).edit().putBoolean("outlines_enabled", !activity.hasStroke).apply();
                activity.loadAppearance();
                if (activity.busyLoading) {
                    activity.rebuildMailList();
                }
                activity.showSettingsMenu2();
                return;
            }
            case 1: {
                // Stroke width picker
                int[] currentWidth = {activity.strokeWidth};
                LinearLayout layout = DialogUtils.AlertDialogFactory.createLayout(activity, 1);
                layout.setPadding(activity.dpToPx(20), activity.dpToPx(8), activity.dpToPx(20), activity.dpToPx(12));
                final TextView label = activity.createTextView(16, activity.getString(2131624299, currentWidth[0]), true);
                label.setGravity(17);
                layout.addView(label, new LinearLayout.LayoutParams(-1, activity.dpToPx(40)));
                TextView preview = activity.createTextView(15, activity.getString(2131624301), true);
                preview.setGravity(17);
                preview.setPadding(activity.dpToPx(12), activity.dpToPx(8), activity.dpToPx(12), activity.dpToPx(8));
                final GradientDrawable previewBg = activity.createRoundedBackground(activity.badgeColor, 14);
                // The preview border starts at the current width converted to pixels. The seek
                // listener receives previewBg so it can redraw the border while the user drags.
                previewBg.setStroke(activity.dpToPx(currentWidth[0]), activity.strokeColor);
                preview.setBackground(previewBg);
                LinearLayout.LayoutParams previewLp = new LinearLayout.LayoutParams(-1, activity.dpToPx(64));
                previewLp.setMargins(0, activity.dpToPx(4), 0, activity.dpToPx(8));
                layout.addView(preview, previewLp);
                SeekBar seek = new SeekBar(activity);
                seek.setMax(5);
                // The bar holds the width minus one. For example, a width of 3 starts at position
                // 2 of the range 0 to 5.
                seek.setProgress(currentWidth[0] - 1);
                seek.setProgressTintList(ColorStateList.valueOf(activity.accentColor4));
                seek.setThumbTintList(ColorStateList.valueOf(activity.accentColor4));
                layout.addView(seek, new LinearLayout.LayoutParams(-1, activity.dpToPx(44)));
                seek.setOnSeekBarChangeListener(new StrokeSeekListener(activity, currentWidth, label, previewBg));
                // The negative button has no listener, so it only closes the dialog and leaves
                // currentWidth unused.
                AlertDialog dlg = new AlertBuilder(activity, activity).setTitle(2131624298).setView(layout).setNegativeButton(2131624032, (android.content.DialogInterface.OnClickListener) null).setPositiveButton(2131624465, new MultiClickListener(0, activity, currentWidth)).create();
                dlg.show();
                // Called after show, so a tap outside the dialog does not close it and skip a
                // choice.
                dlg.setCanceledOnTouchOutside(false);
                activity.styleDialog(dlg);
                return;
            }
            case 2: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                activity.refreshIfReady();
                return;
            }
            case 3: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                // Goes back to the saved state and rebuilds the view that matches it: unified when
                // hasPerItemText is set, the plain mail list otherwise.
                activity.restoreSavedState();
                if (activity.hasPerItemText) {
                    activity.rebuildUnifiedList();
                    return;
                } else {
                    activity.rebuildMailList();
                    return;
                }
            }
            case 4: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                activity.restoreSavedState();
                // Restores first, then shows 40 more rows, so the larger page size applies to the
                // restored list. A page of 40 becomes 80 before the rebuild.
                activity.pageSize += 40;
                if (activity.hasPerItemText) {
                    activity.rebuildUnifiedList();
                    return;
                } else {
                    activity.rebuildMailList();
                    return;
                }
            }
            case 5: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                activity.showOptionsMenu();
                return;
            }
            case 6: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                activity.markSelectedRead(false);
                return;
            }
            case 7: {
                // Leaves refresh and selection mode and redraws the current view without the
                // selection.
                activity.refreshing = false;
                activity.selectedMessages.clear();
                activity.refreshCurrentView();
                return;
            }
            case 8: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                activity.refreshing = false;
                activity.selectedMessages.clear();
                // This variant also clears pendingKeys and only posts a scroll update. It does not
                // redraw the whole view.
                activity.pendingKeys.clear();
                activity.postScrollUpdate();
                return;
            }
            case 9: {
                // Resets hasMoreMessages before loading, so loadPage cannot skip the request
                // because an earlier load reached the end. The two cases differ only in the flag
                // passed.
                activity.hasMoreMessages = true;
                activity.loadPage(true);
                return;
            }
            case 10: {
                activity.hasMoreMessages = true;
                activity.loadPage(false);
                return;
            }
            case 11: {
                ScrollView store = activity.mailStore;
                if (store != null) {
                    // Scrolls so the attachment list's top edge reaches the top of the scroll
                    // view. Nothing happens if the scroll view is not built.
                    store.smoothScrollTo(0, activity.attachmentList.getTop());
                    return;
                }
                return;
            }
            case 12: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                activity.showAccountChooser();
                return;
            }
            case 13: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                activity.showReorderDialog(new ActivityActionTask(activity, 11));
                return;
            }
            case 14: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                // Reads the multi-folder mode before resetState, so the folder chosen reflects the
                // mode in effect before the reset.
                boolean wasMulti = activity.isMultiFolder();
                activity.resetState();
                activity.failed = true;
                activity.openFolder(wasMulti ? "MULTI_ALL" : "ALL");
                return;
            }
            case 15: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                activity.showFilterDialog();
                return;
            }
            case 16: {
                // Shows 40 more rows without a full rebuild. Only a scroll update is posted.
                activity.pageSize += 40;
                activity.postScrollUpdate();
                return;
            }
            case 17: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                activity.goBackFolder();
                return;
            }
            case 18: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                activity.resetState();
                activity.rebuildMailList();
                return;
            }
            case 19: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                // Passes action 5 of this class, so the options menu is shown again after the
                // folder picker.
                activity.showFolderPicker(new MainActivityTask(activity, 5));
                return;
            }
            case 20: {
                activity.accountFound = true;
                activity.showSettingsMenu();
                return;
            }
            case 21: {
                final ArrayList<String> accounts = activity.accountManager.getSavedAccounts();
                // With no saved account nothing happens. With exactly one, its info opens
                // directly. With more, the user picks one from a list.
                if (!accounts.isEmpty()) {
                    if (accounts.size() == 1) {
                        activity.showInfoDialog((String) accounts.get(0));
                        return;
                    }
                    AlertDialog.Builder builder = DialogUtils.AlertDialogFactory.createBuilder(activity, activity, 2131623963);
                    CharSequence[] items = (CharSequence[]) accounts.toArray(new CharSequence[0]);
                    builder.setItems(items, new app.ui.MailboxDialogListener(activity, accounts, 7)).setNegativeButton(2131623988, new app.ui.MainDialogListener(activity, 0)).show();
                    return;
                }
                return;
            }
            case 22: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                activity.showHiddenSendersDialog();
                return;
            }
            case 23: {
                // Compose a new message, asking for the sending account when several apply
                ExecutorService executor = MainActivity.backgroundExecutor3;
                // In multi-folder view, the sending account is not known. Unified accounts are
                // tried first, and all saved accounts are the fallback when there are none.
                if (activity.isMultiFolder()) {
                    ArrayList<String> candidates = new ArrayList(activity.accountManager.getUnifiedAccounts());
                    if (candidates.isEmpty()) candidates.addAll(activity.accountManager.getSavedAccounts());
                    // A single candidate is used directly. Its details set the current account
                    // fields, and compose opens on ALL with the chat cleared.
                    if (candidates.size() == 1) {
                        String[] account = activity.accountManager.getAccount(candidates.get(0));
                        if (account == null) {
                            Toast.makeText(activity, "Account non disponibile", 1).show();
                            return;
                        }
                        activity.currentAccount2 = account[0];
                        activity.accountName2 = account[1];
                        activity.currentFolder = "ALL";
                        activity.currentChatId = "";
                        activity.openDraftOrCompose("", "", null);
                        return;
                    }
                    // Only reached when the size is not 1, so an empty list here means no account
                    // is available at all.
                    if (candidates.isEmpty()) {
                        Toast.makeText(activity, 2131624039, 1).show();
                        return;
                    }
                    // Two or more candidates: each is mapped to a label for a chooser, and
                    // MailboxDialogListener gets the same list so it can resolve the chosen index.
                    AlertDialog dialog = new AlertBuilder(activity, activity).setTitle("Invia da quale account?").setItems((CharSequence[]) candidates.stream().map(new FactoryFunction(20)).toArray(new StringArrayFactory(0)), new app.ui.MailboxDialogListener(activity, candidates, 2)).setNegativeButton(2131624032, (android.content.DialogInterface.OnClickListener) null).create();
                    dialog.show();
                    activity.styleDialog(dialog);
                    return;
                }
                activity.openDraftOrCompose("", "", null);
                return;
            }
            case 24: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                activity.openSupportEmail();
                activity.showSignInOptions();
                return;
            }
            case 25: {
                // Open the Telegram bot, falling back to the web client
                ExecutorService executor = MainActivity.backgroundExecutor3;
                try {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("tg://resolve?domain=ExampleMailBot")));
                    activity.showSignInOptions();
                    return;
                } catch (ActivityNotFoundException fallback) {
                    // MailActionTask 7 is passed along, which brings the sign-in options back
                    // after the web page, as the app branch does directly.
                    activity.openUrl("https://web.telegram.org/k/#@ExampleMailBot", new app.ui.MailActionTask(activity, 7));
                    return;
                }
            }
            case 26: {
                // Confirm emptying the current folder
                final String folder = activity.currentFolder;
                final List<String> accounts2 = activity.isMultiFolder() ? new ArrayList(activity.accountManager.getUnifiedAccounts()) : Collections.emptyList();
                new AlertBuilder(activity, activity).setTitle("Svuotare " + activity.getFolderTitle() + "?").setMessage("Tutte le email della cartella saranno eliminate definitivamente, anche quelle che non compaiono in questa schermata.").setNegativeButton(2131624032, (android.content.DialogInterface.OnClickListener) null).setPositiveButton("Svuota", new app.ui.PositiveClickListener(activity, folder, accounts2, 3)).show();
                return;
            }
            case 27: {
                // In Trash, the selection is deleted for good. In any other folder, it is moved to
                // Trash.
                activity.applyActionToSelection("TRASH".equals(activity.currentFolder) ? "DELETE" : "TRASH");
                return;
            }
            case 28: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                activity.markSelectedRead(true);
                return;
            }
            default: {
                // Closes the dialog that is open, if any. With none, nothing happens.
                if (activity.currentDialog != null) {
                    activity.currentDialog.dismiss();
                    return;
                }
                return;
            }
        }
    }
}
