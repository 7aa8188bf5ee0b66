/*
 * Two-mode runnable for refreshing a chat's messages. Kind 1 calls loadBody for each map entry
 * whose value is non-null and whose message MailSender does not report as delivered, then posts a
 * RuleEditTask for the same request id and chat through runOnUiThread. Kind 0 passes the map's
 * values, in insertion order, to refreshMessages. It does so only while activeDownloads still
 * equals the request id and the current chat matches ignoring case, so results for an outdated
 * request or another chat are dropped.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public final class RefreshRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final int requestId;
    public final String chatId;
    public final LinkedHashMap bodies;

    public RefreshRunnable(MainActivity mainActivity, int requestId, String chatId, LinkedHashMap bodies) {
        this.kind = 0;
        this.activity = mainActivity;
        this.requestId = requestId;
        this.chatId = chatId;
        this.bodies = bodies;
    }

    public RefreshRunnable(MainActivity mainActivity, LinkedHashMap bodies, int requestId, String chatId) {
        this.kind = 1;
        this.activity = mainActivity;
        this.bodies = bodies;
        this.requestId = requestId;
        this.chatId = chatId;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = this.activity;
                int requestId = this.requestId;
                String chatId = this.chatId;
                LinkedHashMap bodies = this.bodies;
                // For example, if a newer request has moved activeDownloads from 4 to 5, a
                // runnable built with 4 does nothing.
                if (mainActivity.activeDownloads == requestId && mainActivity.currentChatId.equalsIgnoreCase(chatId)) {
                    // The values are copied into a new list, so later changes to the map do not
                    // reach the list given to refreshMessages.
                    mainActivity.refreshMessages(new ArrayList(bodies.values()));
                    break;
                }
                break;
            }
            default: {
                MainActivity mainActivity = this.activity;
                LinkedHashMap bodies = this.bodies;
                int requestId = this.requestId;
                String chatId = this.chatId;
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                mainActivity.getClass();
                for (Map.Entry entry : (Set<Map.Entry>) bodies.entrySet()) {
                    if (entry.getValue() != null && !MailSender.isDelivered((MailMessage) entry.getKey())) {
                        mainActivity.accountManager.loadBody((MailMessage) entry.getKey(), (String) entry.getValue());
                    }
                }
                mainActivity.runOnUiThread(new RuleEditTask(mainActivity, requestId, chatId));
                break;
            }
        }
    }
}
