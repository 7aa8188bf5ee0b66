/*
 * Runs one UI action on MainActivity, picked by the actionId fixed at construction, so one
 * Runnable type can be posted for many buttons and callbacks. Ids 0 to 12 each have their own
 * branch, and any other id runs a search by sender. Most branches hand off to one activity method.
 * The longer ones reshape the inline images in stored signatures, commit pending undo jobs, or
 * rebuild the list screen from a saved snapshot. The activity's activeDownloads counter serves as
 * a version number: the restore branch raises it, and the sender search captures it.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Holds no state of its own beyond the two final fields, so each instance always runs the same
 * action on the same activity.
 */
public final class MailActionTask implements Runnable {
    public final int actionId;
    public final MainActivity activity;
    public MailActionTask(MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0: {
                // Pick an image
                ExecutorService executor = MainActivity.backgroundExecutor3;
                // Opens the system document picker limited to images. The chosen file comes back
                // through the activity's onActivityResult under request code 910.
                Intent shot = new Intent("android.intent.action.OPEN_DOCUMENT");
                shot.setType("image/*");
                shot.addCategory("android.intent.category.OPENABLE");
                shot.addFlags(1);
                try {
                    activity.startActivityForResult(shot, 910);
                    return;
                } catch (Exception e) {
                    // startActivityForResult throws if no app can handle the picker intent, and a
                    // toast is shown instead of letting the action crash.
                    Toast.makeText(activity, 2131624381, 1).show();
                    return;
                }
            }
            case 1: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                activity.showAboutDialog();
                return;
            }
            case 2: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                activity.playNotificationTone(true);
                Toast.makeText(activity, 2131624316, 1).show();
                return;
            }
            case 3: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                activity.saveDraft();
                return;
            }
            case 4: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                Toast.makeText(activity, "Richiesta di disiscrizione inviata", 1).show();
                return;
            }
            case 5: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                activity.refreshUndoBar();
                return;
            }
            case 6: {
                // Re-encode inline data-URI images in each account's stored signature
                Iterator<String> accounts = activity.accountManager.getSavedAccounts().iterator();
                while (accounts.hasNext()) {
                    String information = accounts.next();
                    JSONObject signature = activity.accountManager.getSignature(information);
                    if (signature != null) {
                        // optString with an empty default means before is never null, so the
                        // equals check below is safe even when the key is missing.
                        String before = signature.optString("html", "");
                        String after = before;
                        if (after != null && !after.isEmpty()) {
                            Matcher matcher = Pattern.compile("(?i)(data:image/(?:png|jpeg);base64,[A-Za-z0-9+/=]+)").matcher(after);
                            StringBuffer txt = new StringBuffer();
                            while (matcher.find()) {
                                String uri = matcher.group(1);
                                try {
                                    // If shrinking fails, uri keeps the matched text, and the
                                    // image is written back unchanged.
                                    uri = MailUtil.shrinkDataUri(uri);
                                } catch (Exception e2) {
                                }
                                // quoteReplacement keeps any '$' or '\' in the new URI literal.
                                // Otherwise appendReplacement would read them as group references.
                                matcher.appendReplacement(txt, Matcher.quoteReplacement(uri));
                            }
                            matcher.appendTail(txt);
                            after = txt.toString();
                        }
                        if (!after.equals(before)) {
                            // Reads the signature again and saves only if its html still matches
                            // what was read before. An edit made to the signature while the images
                            // were being shrunk is then kept and not overwritten with stale
                            // content.
                            JSONObject current = activity.accountManager.getSignature(information);
                            if (current != null && before.equals(current.optString("html", ""))) {
                                try {
                                    current.put("html", after);
                                    activity.accountManager.saveSignature(information, current);
                                } catch (Exception e3) {
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 7: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                activity.showSignInOptions();
                return;
            }
            case 8: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                activity.showSettingsMenu2();
                return;
            }
            case 9: {
                // Commits every queued undo job that has not already been claimed. Only trash and
                // permanent-delete jobs change the visible list, and they set removed.
                boolean removed = false;
                Iterator<AccountSnapshot> snapshotHolders = activity.activeJobs.iterator();
                while (snapshotHolders.hasNext()) {
                    AccountSnapshot token = snapshotHolders.next();
                    // The check and the set of dirty happen under the token's timeStamp monitor,
                    // so two runs of this loop cannot both claim the same token. Tokens already
                    // dirty or still pending are left alone.
                    synchronized (token.timeStamp) {
                        if (token.timeStamp.dirty || token.timeStamp.pending) {
                            continue;
                        }
                        token.timeStamp.dirty = true;
                    }
                    activity.removePendingKeys(token);
                    // Jobs of any other kind only have their pending keys removed. The fetch
                    // result is applied only for TRASH or DELETE_FOREVER.
                    if (!"TRASH".equals(token.account)) {
                        if (!"DELETE_FOREVER".equals(token.account)) {
                            continue;
                        }
                    }
                    activity.applyFetchResult(token);
                    removed = true;
                }
                // The list is cleared even when tokens were skipped, so skipped jobs are dropped
                // from activeJobs here as well.
                activity.activeJobs.clear();
                activity.refreshUndoBar();
                // A refresh happens only when a removal took effect. While loading, it picks the
                // scroll helper that fits the multi-folder mode. Otherwise, with an active request
                // key, it reloads from a copy of extraMessages.
                if (removed) {
                    if (activity.busyLoading) {
                        if (activity.isMultiFolder()) {
                            activity.postScrollRestore();
                        } else {
                            activity.postScrollUpdate();
                        }
                    } else if (!activity.activeRequestKey.isEmpty()) {
                        activity.refreshMessages(new ArrayList(activity.extraMessages));
                    }
                }
                return;
            }
            case 10: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                activity.updateFloatingPosition();
                return;
            }
            case 11: {
                // Restore the saved list screen
                activity.composeOpen = false;
                activity.attachmentLabel = "";
                // Restores the list screen from the snapshot kept in accountState, which happens
                // when compose is closed. Without a snapshot, or without the layouts it needs, the
                // list is rebuilt from scratch at the end of this branch.
                ActivitySnapshot s = activity.accountState;
                if (s != null && s.rootLayout != null && activity.buttonLayout != null) {
                    // Clears the snapshot before it is used, so a second run of this action cannot
                    // attach the same rootLayout twice.
                    activity.accountState = null;
                    // Puts the saved root in slot 0 of buttonLayout in place of whatever view was
                    // there, and gives it all the remaining height through the weight of 1.
                    if (activity.buttonLayout.getChildCount() > 0) {
                        activity.buttonLayout.removeViewAt(0);
                    }
                    activity.buttonLayout.addView(s.rootLayout, 0, new LinearLayout.LayoutParams(-1, 0, 1.0f));
                    activity.headerLayout = s.headerLayout;
                    activity.container = s.listLayout;
                    activity.contentLayout = s.detailLayout;
                    activity.footerLayout = s.composeLayout;
                    activity.mailStore = s.sidebar;
                    activity.backBar = s.footerLayout;
                    activity.rootLayout = s.rootLayout;
                    activity.bottomPaddingApplied = s.showSearch;
                    activity.bottomInset = s.pageCount;
                    activity.currentAccount2 = s.accountName;
                    activity.accountName2 = s.folderName;
                    activity.currentFolder = s.searchQuery;
                    activity.currentChatId = s.currentAddress;
                    activity.visibleMessages = s.selectedItems;
                    activity.unifiedMode = s.showFolders;
                    activity.activeFolderKey = s.sortKey;
                    activity.draftSubject = s.filterKey;
                    activity.accountFilter = s.labelKey;
                    activity.defaultFolder = s.threadKey;
                    activity.messageMap.putAll(s.messageMap);
                    activity.accountList = s.pendingItems;
                    activity.hasPerItemText = s.hasUnread;
                    activity.currentFolderKey = s.draftId;
                    activity.filterQuery = s.signature;
                    activity.folderFilter = s.template;
                    activity.lastFolder = s.language;
                    activity.listOffset = s.pageSize;
                    // messageList gets a new ArrayList, while selectedItems is cleared and
                    // refilled in place. Any code holding a reference to selectedItems then sees
                    // the restored selection.
                    activity.messageList = new ArrayList(s.recentItems);
                    activity.selectedItems.clear();
                    activity.selectedItems.addAll(s.history);
                    activity.autoOpenDone = s.compactMode;
                    activity.pendingAction2 = s.onRefresh;
                    activity.busyLoading = true;
                    // Raising activeDownloads changes the version that pending work compares
                    // against. Results captured under the old value, such as a TaskResultConsumer
                    // error toast, are then ignored.
                    activity.activeDownloads += 1;
                    // When the snapshot is marked dirty, the list is rebuilt. The old scroll
                    // position is read first and re-applied with a posted DeferredScrollTask on
                    // the new mailStore, which runs after the rebuilt view is laid out.
                    if (s.dirty) {
                        View sv = activity.mailStore;
                        int scroll = sv == null ? 0 : sv.getScrollY();
                        activity.rebuildMailList();
                        View sv2 = activity.mailStore;
                        if (sv2 != null) {
                            sv2.post(new DeferredScrollTask(sv2, scroll, 0));
                            return;
                        }
                        return;
                    }
                    // A clean snapshot needs no rebuild: insets are applied again, and
                    // ActivityActionTask 4 is posted to run after that pass.
                    activity.headerLayout.requestApplyInsets();
                    activity.headerLayout.post(new ActivityActionTask(activity, 4));
                    return;
                }
                // The unified list is rebuilt only in unified mode outside multi-folder view.
                // Every other case uses the normal mail list.
                if (activity.unifiedMode && !activity.isMultiFolder()) {
                    activity.rebuildUnifiedList();
                    return;
                } else {
                    activity.rebuildMailList();
                    return;
                }
            }
            case 12: {
                ExecutorService executor = MainActivity.backgroundExecutor3;
                activity.openDraftOrCompose("", "", null);
                return;
            }
            default: {
                // version records activeDownloads now, so the search started below can tell
                // whether the screen moved on before it finished.
                String chatId = activity.currentChatId;
                int version = activity.activeDownloads;
                // With no current chat address there is nothing to search, and nothing happens.
                if (!chatId.isEmpty()) {
                    // The thread gets its own copy of the saved-account list, so later changes to
                    // the account manager's list do not affect the search in progress.
                    ArrayList<String> accounts2 = new ArrayList(activity.accountManager.getSavedAccounts());
                    ProgressDialog dialog = new ProgressDialog(activity);
                    dialog.setMessage(activity.getString(2131624357, chatId));
                    // The dialog cannot be dismissed by the user. It is passed to
                    // SenderSearchTask, which is left to close it.
                    dialog.setCancelable(false);
                    dialog.show();
                    new Thread(new SenderSearchTask(activity, accounts2, chatId, dialog, version), "ExampleMail-sender-search").start();
                    return;
                }
                return;
            }
        }
    }
}
