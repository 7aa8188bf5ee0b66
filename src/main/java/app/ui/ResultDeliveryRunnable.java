/*
 * Returns loaded message results to the main activity in two steps, chosen by the constructor
 * used. The loading step (mode 1) fills in bodies for messages that are not yet persisted, then
 * posts a RoutingRuleDialog with the same generation and folder to the UI thread. The delivery
 * step (mode 0) submits the messages only while the activity's load generation and active account
 * still match, so stale results are dropped.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ResultDeliveryRunnable implements Runnable {
    public final int mode;

    public final int generation;
    public final MainActivity activity;
    public final String folder;
    public final LinkedHashMap messages;

    /**
     * The parameter order tells the constructors apart: (generation, folder, messages) builds mode
     * 0, and (messages, generation, folder) builds mode 1.
     */
    public ResultDeliveryRunnable(MainActivity activity, int generation, String folder, LinkedHashMap messages) {
        this.mode = 0;
        this.activity = activity;
        this.generation = generation;
        this.folder = folder;
        this.messages = messages;
    }

    public ResultDeliveryRunnable(MainActivity activity, LinkedHashMap messages, int generation, String folder) {
        this.mode = 1;
        this.activity = activity;
        this.messages = messages;
        this.generation = generation;
        this.folder = folder;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                MainActivity activity = this.activity;
                int generation = this.generation;
                String siteFolder = this.folder;
                LinkedHashMap accounts = this.messages;
                // If loadGeneration has moved on, for example a result tagged 3 arriving while the
                // activity holds 4, nothing is submitted; the account comparison ignores case.
                if (activity.loadGeneration != generation || !activity.activeAccountKey.equalsIgnoreCase(siteFolder)) {
                    return;
                }
                // The map's values are submitted in insertion order.
                activity.submitMessages(new ArrayList(accounts.values()));
                return;
            }
            default: {
                MainActivity activity = this.activity;
                LinkedHashMap accounts = this.messages;
                int generation = this.generation;
                String siteFolder = this.folder;
                Iterator accountLinkIt = accounts.entrySet().iterator();
                while (accountLinkIt.hasNext()) {
                    Map.Entry accountLinkEntry = (Map.Entry) accountLinkIt.next();
                    // Keys are messages and values are the argument passed to loadMessageBody;
                    // entries with a null value and messages that are already persisted are
                    // skipped.
                    if (accountLinkEntry.getValue() != null && !AttachmentWriter.isPersisted((MailMessage) accountLinkEntry.getKey())) {
                        activity.accountStore.loadMessageBody((String) accountLinkEntry.getValue(), (MailMessage) accountLinkEntry.getKey());
                    }
                }
                activity.runOnUiThread(new RoutingRuleDialog(activity, generation, siteFolder));
                return;
            }
        }
    }
}
