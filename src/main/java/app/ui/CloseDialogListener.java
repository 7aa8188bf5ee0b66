package app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class CloseDialogListener implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public CloseDialogListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                activity.markSelected(true);
                return;
            case 2:
                activity.saveDraft();
                return;
            case 3: {
                // Pick an image for the signature
                Intent shot = new Intent("android.intent.action.OPEN_DOCUMENT");
                shot.setType("image/*");
                shot.addCategory("android.intent.category.OPENABLE");
                shot.addFlags(1);
                try {
                    activity.startActivityForResult(shot, 910);
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.signature_image_error, Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 4:
                activity.refreshUndoBar();
                return;
            case 5: {
                // Re-encode inline data-URI images in each account's stored signature
                for (Object item : activity.accountStore.listAccountAddresses()) {
                    String account = (String) item;
                    JSONObject signature = activity.accountStore.loadSignature(account);
                    if (signature == null) {
                        continue;
                    }
                    String before = signature.optString("html", "");
                    String after = before;
                    if (after != null && !after.isEmpty()) {
                        Matcher matcher = Pattern.compile("(?i)(data:image/(?:png|jpeg);base64,[A-Za-z0-9+/=]+)").matcher(after);
                        StringBuffer txt = new StringBuffer();
                        while (matcher.find()) {
                            String uri = matcher.group(1);
                            try {
                                uri = MailAppUtils.shrinkDataUri(uri);
                            } catch (Exception e) {
                            }
                            matcher.appendReplacement(txt, Matcher.quoteReplacement(uri));
                        }
                        matcher.appendTail(txt);
                        after = txt.toString();
                    }
                    if (!after.equals(before)) {
                        JSONObject current = activity.accountStore.loadSignature(account);
                        if (current != null && before.equals(current.optString("html", ""))) {
                            try {
                                current.put("html", after);
                                activity.accountStore.saveSignature(account, current);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                return;
            }
            case 6:
                activity.showCustomizeMenu();
                return;
            case 7:
                activity.showNewsMenu();
                return;
            case 8:
                activity.appLocked = false;
                activity.removeBannerView();
                return;
            case 9:
                Toast.makeText(activity, "Richiesta di disiscrizione inviata", Toast.LENGTH_LONG).show();
                return;
            case 10:
                activity.showWriteUsDialog();
                return;
            case 11:
                activity.playSendResultTone(true);
                Toast.makeText(activity, R.string.sent, Toast.LENGTH_SHORT).show();
                return;
            case 12: {
                // Undo: cancel every pending move/delete that has not started yet
                boolean restored = false;
                for (Object item : new ArrayList(activity.activeCancels)) {
                    CancelHandle handle = (CancelHandle) item;
                    CancelToken token = handle.token;
                    synchronized (token) {
                        if (token.cancelled || token.committed) {
                            continue;
                        }
                        token.cancelled = true;
                    }
                    for (Object e : ((Map) handle.messagesByAccount).entrySet()) {
                        Map.Entry entry = (Map.Entry) e;
                        for (Object message : (List) entry.getValue()) {
                            activity.deletedKeys.remove(MainActivity.buildCacheKey((String) entry.getKey(), (MailMessage) message));
                        }
                    }
                    if ("TRASH".equals(handle.action) || "DELETE_FOREVER".equals(handle.action)) {
                        activity.updateMessageMap(handle);
                        restored = true;
                    }
                }
                activity.activeCancels.clear();
                activity.refreshUndoBar();
                if (restored) {
                    if (activity.attachmentsReady) {
                        if (activity.isMultiFolder()) {
                            activity.restoreScrollAndReload();
                        } else {
                            activity.refreshList();
                        }
                    } else if (!activity.currentStatusText.isEmpty()) {
                        activity.submitMessages(new ArrayList(activity.pendingMessages));
                    }
                }
                return;
            }
            case 13:
                activity.updateBottomMargin();
                activity.updateScrollToTopVisibility();
                return;
            case 14:
                if (activity.multiAccountMode) {
                    activity.reloadFolderMessages();
                } else {
                    activity.renderMailboxList();
                }
                return;
            case 15:
                activity.checkSavedDraft("", "", null);
                return;
            case 16: {
                // Search the open chat's sender in every account
                String sender = activity.activeAccountKey;
                if (!sender.isEmpty()) {
                    ArrayList accounts = new ArrayList(activity.accountStore.listAccountAddresses());
                    ProgressDialog dialog = new ProgressDialog(activity);
                    dialog.setMessage(activity.getString(R.string.search_server_working));
                    dialog.setCancelable(false);
                    dialog.show();
                    int requestId = ++activity.senderSearchId;
                    activity.senderSearchAddress = sender;
                    new Thread(new SearchTask(activity, accounts, sender, dialog, requestId, 0), "GuruMail-sender-search").start();
                }
                return;
            }
            case 17:
                activity.updateScrollToTopVisibility();
                return;
            default:
                activity.showTranslationLanguageDialog(null, false, true, false);
                return;
        }
    }
}
