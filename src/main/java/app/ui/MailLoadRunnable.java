/*
 * Background work for the message view, in three modes chosen by the constructor. Modes 0 and 1
 * load a thread's messages from the account store, fetch and store them when none are stored, and
 * cache them in bodyCache. Mode 0 then posts a RefreshRunnable only when the fetch adds messages,
 * while mode 1 always posts a ResultTask. Mode 2 gathers the image spans of styled text and starts
 * a span-by-span translation through activity.translateSpans. The fields are shared slots whose
 * meaning depends on mode.
 */
package app.ui;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;
import com.rallavia.gurumail.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;

public final class MailLoadRunnable implements Runnable {

    /**
     * In modes 0 and 1 account is the account address and data the thread key; in mode 2 account
     * holds the text to translate and data the translator.
     */
    public final String account;
    public final Object payload;
    /**
     * Holds the scroll position in mode 0, the message uid in mode 1 and the target view id in
     * mode 2.
     */
    public final int position;
    public final MainActivity activity;
    public final Object data;

    public final String threadId;
    public final Object target;
    public final Object callback;
    public final Object fallbackLabel;
    /**
     * Records which constructor filled the fields, and so which branch run() takes; mode 2 runs
     * the default translation branch.
     */
    public final int mode;

    // mode:0
    public MailLoadRunnable(
            MainActivity activity,
            String accountEmail,
            String threadId,
            String key,
            String folderName,
            String label,
            String cacheKey,
            ArrayList<MailMessage> localMessages,
            int scrollY) {
        this.mode = 0;
        this.activity = activity;
        this.account = accountEmail;
        this.threadId = threadId;
        this.data = key;
        this.target = folderName;
        this.callback = label;
        this.fallbackLabel = cacheKey;
        this.payload = localMessages;
        this.position = scrollY;
    }

    // mode:1
    public MailLoadRunnable(
            MainActivity activity,
            String accountEmail,
            String threadId,
            String key,
            String folderName,
            String label,
            String cacheKey,
            int uid,
            ArrayList<MailMessage> mailMessages) {
        this.mode = 1;
        this.activity = activity;
        this.account = accountEmail;
        this.threadId = threadId;
        this.data = key;
        this.target = folderName;
        this.callback = label;
        this.fallbackLabel = cacheKey;
        this.position = uid;
        this.payload = mailMessages;
    }

    // mode:2
    public MailLoadRunnable(
            MainActivity activity,
            TranslatorImpl translator,
            String text,
            StyledTextHolder holder,
            ActionUtils.ActionTask triggeredAction,
            int targetViewId,
            RichPasteEditText dialogEditText,
            String shareLink,
            TaskResultConsumer callbackConsumer) {
        this.mode = 2;
        this.activity = activity;
        this.data = translator;
        this.account = text;
        this.target = holder;
        this.callback = triggeredAction;
        this.position = targetViewId;
        this.fallbackLabel = dialogEditText;
        this.threadId = shareLink;
        this.payload = callbackConsumer;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                ArrayList<MailMessage> messages;
                try {
                    // A load that throws ends the task quietly. A null result instead triggers a
                    // network fetch, and the fetched list is stored under the same thread id.
                    messages = activity.accountManager.loadMessageList(account, "thread", threadId);
                } catch (Exception ignored) {
                    return;
                }
                try {
                    if (messages == null) {
                        messages = MailSender.fetchThread(
                                account,
                                (String) data,
                                (String) target,
                                (String) callback,
                                activity.accountManager,
                                new FetchCallback());
                        activity.accountManager.storeMessageList(
                                account,
                                "thread",
                                threadId,
                                messages);
                    }
                    // The list is cached under the cache key whether it came from storage or from
                    // the network.
                    activity.bodyCache.put((String) fallbackLabel, messages);
                    // Merge the local messages with the fetched thread, keyed by account, folder and uid
                    LinkedHashMap<String, MailMessage> merged = new LinkedHashMap<>();
                    for (MailMessage msg : (ArrayList<MailMessage>) payload) {
                        // Local messages go in first, so they keep their order and win on
                        // duplicate keys; putIfAbsent below only adds fetched messages not already
                        // present.
                        merged.put(msg.account + ":" + msg.folderPath + ":" + msg.uid, msg);
                    }
                    for (MailMessage msg : messages) {
                        merged.putIfAbsent(msg.account + ":" + msg.folderPath + ":" + msg.uid, msg);
                    }
                    // For example, with 3 local messages and 4 fetched of which 2 overlap, merged
                    // holds 5, which is more than 3, so a refresh is posted. If every fetched
                    // message is already local, merged stays at 3 and nothing is posted.
                    if (merged.size() > ((ArrayList<?>) payload).size()) {
                        activity.runOnUiThread(new RefreshRunnable(activity, position, (String) target, merged));
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 1: {
                ArrayList<MailMessage> messages;
                try {
                    messages = activity.accountManager.loadMessageList(
                            account,
                            "thread",
                            threadId);
                } catch (Exception ignored) {
                    return;
                }
                try {
                    if (messages == null) {
                        messages = MailSender.fetchThread(
                                account,
                                (String) data,
                                (String) target,
                                (String) callback,
                                activity.accountManager,
                                new FetchCallback());
                        activity.accountManager.storeMessageList(
                                account,
                                "thread",
                                threadId,
                                messages);
                    }
                    activity.bodyCache.put((String) fallbackLabel, messages);
                    // Unlike mode 0, the result is always posted, handing the uid, folder, local
                    // list and thread list to ResultTask on the UI thread.
                    activity.runOnUiThread(new ResultTask(
                            activity,
                            position,
                            account,
                            (String) target,
                            (ArrayList<MailMessage>) payload,
                            messages));
                } catch (Exception ignored) {
                }
                break;
            }
            default: {
                // Mode 2 casts the shared slots back to the types its constructor stored in them.
                StyledTextHolder holder = (StyledTextHolder) target;
                SpannableString spanValue = holder.styledText;
                TranslatorImpl translator = (TranslatorImpl) data;
                int status = position;
                ActionUtils.ActionTask actionTask = (ActionUtils.ActionTask) callback;

                // translationConsumer carries the action, view id, edit text, holder and share
                // link, and listener wraps the payload consumer together with the translator.
                TranslationConsumer translationConsumer
                        = new TranslationConsumer(activity, translator, actionTask, status, (RichPasteEditText) fallbackLabel, holder, threadId);
                TranslatorResultConsumer listener = new TranslatorResultConsumer(1, translator, (TaskResultConsumer) payload);
                // Spans are read only over the range both strings cover, so styled text longer
                // than the plain text is cut to the text's length; null styled text gives no
                // spans.
                ImageSpan[] spans
                        = spanValue == null
                        ? new ImageSpan[0]
                        : spanValue.getSpans(0, Math.min(account.length(), spanValue.length()), ImageSpan.class);
                // Image spans are handled in the order they appear in the text
                Arrays.sort(spans, Comparator.comparingInt((ImageSpan s) -> spanValue.getSpanStart(s)));
                // Translation starts with both indices at 0 and an empty SpannableStringBuilder,
                // along with the sorted spans and both callbacks.
                activity.translateSpans(translator, account, spanValue, spans, 0, 0, new SpannableStringBuilder(), translationConsumer, listener);
                break;
            }
        }
    }
}
