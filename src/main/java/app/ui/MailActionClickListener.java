/*
 * Single dialog-button listener for many mail actions, chosen by actionType, each working on one
 * target string: an account, job id, draft id, URL, text to copy, message key or folder name. Most
 * kinds pass the target to one MainActivity method. Kind 9 removes an account across its caches,
 * preferences, in-memory maps and rate-limit keys, then switches the screen to another account or
 * to login.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.rallavia.gurumail.MailWatch;
import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.MessageJob;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Locale;

import org.json.JSONArray;

public final class MailActionClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int actionType;
    public final String target;

    public MailActionClickListener(MainActivity activity, String target, int actionType) {
	this.actionType = actionType;
	this.activity = activity;
	this.target = target;
    }

    @Override public final void onClick(DialogInterface dialogInterface, int n) {
	final int i = actionType;
	final MainActivity mainActivity = activity;
	final String string = target;
	switch (i) {
	    case 0:
			MainActivity ma0 = mainActivity;
			String account = string;
			ma0.cancelTask(account);
			break;
	    case 1:
			MainActivity ma1 = mainActivity;
			String idMissione = string;
			// The job is cancelled before it is removed from the store, and the list is shown
			// again after both steps.
			MessageJob.cancel(ma1, idMissione);
			ma1.accountStore.removeJob(idMissione);
			ma1.showPendingJobs();
			break;
	    case 2:
			MainActivity ma2 = mainActivity;
			String idBozza = string;
			ma2.accountStore.deleteDraft(idBozza);
			ma2.showLocalDrafts();
			break;
	    case 3:
			MainActivity ma3 = mainActivity;
			String url = string;
			// Button 0 opens the external-link confirmation. Any other button copies the URL and
			// shows a toast instead.
			if (n == 0) {
			    ma3.confirmOpenExternalLink(Uri.parse(url));
				return;
			}
			ClipboardManager clipboardManager = (ClipboardManager) ma3.getSystemService("clipboard");
			clipboardManager.setPrimaryClip(ClipData.newPlainText("Link email", url));
			Toast.makeText(ma3, "Link copiato", Toast.LENGTH_SHORT).show();
			break;
	    case 4:
			MainActivity ma4 = mainActivity;
			String testoRisposta = string;
			((ClipboardManager) ma4.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("Gemini", testoRisposta));
			break;
        case 5: {
			MainActivity ma5 = mainActivity;
			String email = string;
			ma5.showRoutingMenu(email);
			break;
        }
        case 6: {
			MainActivity ma6 = mainActivity;
			String email = string;
			ma6.finishPendingAction(email, false, false);
			break;
        }
	    case 7: {
			MainActivity ma7 = mainActivity;
			String email = string;
			ma7.finishPendingAction(email, true, false);
			break;
	    }
        case 8:
			MainActivity ma8 = mainActivity;
			String messageKey = string;
			ma8.finishPendingAction(messageKey, true, true);
			break;
	    case 9:
			// Removes the account together with its caches, stored settings and rate limit state
			MainActivity ma9 = mainActivity;
			String label = string;
            IdentityHashMap<?, ?> messageAccounts = ma9.messageAccounts;
            ArrayList<?> pendingItems = ma9.pendingItems;
			// Notification state and the mail watch are cleared only when a notification secret
			// exists and exactly one saved account is left, which is the one being removed.
			if (ma9.accountStore.hasNotificationSecret()
				&& ma9.accountStore.listAccountAddresses().size() == 1) {
			    ma9.accountStore.clearNotificationState();
                MailWatch.cancelWatch(ma9);
			}
			String prefix = label.toLowerCase(Locale.ROOT)+"\n";
			ma9.messageCache.keySet().removeIf(s -> ((String) s).startsWith(prefix));
			ma9.messagesByFolder.keySet().removeIf(s -> ((String) s).startsWith(prefix));
		        ma9.accountStore.clearAccountIndex(label);
			SizeLimitedCache memoryCache = ma9.accountStore.memoryCache;
			// The whole in-memory cache is emptied, not only this account's entries. Holding the
			// cache lock keeps the entries and the size counter in step.
			synchronized (memoryCache) {
			    memoryCache.entries.clear();
			    memoryCache.size = 0;
			}
			try {
			    String filePrefix = MailStore.cacheFilePrefix(label);
			    File[] files = ma9.accountStore.cacheDir.listFiles();
			    if (files != null) {
				for (File file : files) {
				    // A null file prefix matches every file in the cache folder. Failures while
				    // listing or deleting are ignored, so removal goes on.
				    if (filePrefix == null || file.getName().startsWith(filePrefix)) {
					file.delete();
				    }
				}
			    }
			} catch (Exception ignored) {}
			ma9.accountStore.clearAccountIndex(label);
			ArrayList<MailAccount> ops = ma9.accountStore.loadMailOperations(label);
			for (MailAccount op : ops)
			    ma9.accountStore.removeMailOperation(op.id);
			// These static maps are keyed by the trimmed, lowercased address, so the same key form
			// is used to remove from them.
			AttachmentWriter.accounts.remove(label.trim().toLowerCase(Locale.ROOT));
			OAuthTokens.tokenCache.remove(label.trim().toLowerCase(Locale.ROOT));
			// Removes every per-account rate-limit and backoff key, so a later login with this
			// address starts with no limit state.
			RateLimitRule.getRateLimitPrefs().edit().remove(RateLimitRule.prefixedKey(label,"until")).remove(RateLimitRule.prefixedKey(label,"reason")).remove(RateLimitRule.prefixedKey(label,"failures")).remove(RateLimitRule.prefixedKey(label,"backoff_ms")).remove(RateLimitRule.prefixedKey(label,"backoff_until")).remove(RateLimitRule.prefixedKey(label,"tokens")).remove(RateLimitRule.prefixedKey(label,"bucket_updated")).apply();
	            ArrayList<String> remaining = ma9.accountStore.listAccountAddresses();
            remaining.remove(label.toLowerCase(Locale.ROOT));
            ArrayList<String> remainingUnified = ma9.accountStore.listUnifiedAccounts();
            remainingUnified.remove(label.toLowerCase(Locale.ROOT));
            JSONArray arr = new JSONArray();
            for (String e : remaining) arr.put(e);
            SharedPreferences.Editor editor = ma9.accountStore.messagePrefs.edit()
                .remove("account_"+label.toLowerCase(Locale.ROOT))
                .remove("manual_"+label.toLowerCase(Locale.ROOT))
                .remove("oauth_"+label.toLowerCase(Locale.ROOT))
                .remove("yahoo_auth_failed_"+label.trim().toLowerCase(Locale.ROOT))
                .putString("saved_accounts", arr.toString())
                .putString("active_account", remaining.isEmpty() ? "" : remaining.get(0));
            editor.apply();
            ma9.accountStore.saveUnifiedAccounts(remainingUnified);
            // If another account was removed, the current view stays on its account: a
            // multi-folder view clears its merged data and reloads, otherwise the account picker
            // opens.
            if (!label.equalsIgnoreCase(ma9.accountEmail)) {
                if (ma9.isMultiFolder()) { pendingItems.clear(); messageAccounts.clear(); ma9.reloadCurrent(); }
                else ma9.showAccountPicker();
        } else {
                ma9.multiAccountMode=false;
                pendingItems.clear(); messageAccounts.clear();
                ma9.messageList.clear();
                ma9.activeAccountKey="";
                ma9.currentFolder2 = "INBOX";
                ma9.notificationRequested = false;
            // When the current account was removed, all view state is reset and the newly active
            // account is loaded. If none can be loaded, the activity shows login with blank
            // credentials.
            String[] nextAccount = ma9.accountStore.loadAccount(ma9.accountStore.messagePrefs.getString("active_account", null));
                if (nextAccount != null) {
                    ma9.accountEmail = nextAccount[0];
                    ma9.accountName = nextAccount[1];
                    ma9.reloadCurrent();
                } else {
                    ma9.accountEmail="";ma9.accountName="";
                    ma9.showLoginScreen();
                }
		}
			break;
        case 10: {
			MainActivity ma10 = mainActivity;
			String email = string;
			ma10.showRoutingRules(email);
			break;
		}
        default: {
            MainActivity ma11 = mainActivity;
            String folderName = string;
            ma11.showRuleFolderMenu(folderName);
            break;
        }
    }
}
}
