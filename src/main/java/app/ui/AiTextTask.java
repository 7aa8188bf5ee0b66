/*
 * Runs off the UI thread to produce AI text for one mail message, then hands every outcome back to
 * the activity through runOnUiThread. It first makes sure the message body is loaded and picks the
 * source text. Action 1 passes that text straight to a UI action; other actions build a translate,
 * summarize or reply prompt, answer from the activity's cache when they can, and otherwise call
 * the text client. Results, failures and cancellation each reach the UI as their own runnable, and
 * the shared cancelled flag is checked after each slow step.
 */
package app.ui;

import android.app.ProgressDialog;

import com.rallavia.gurumail.MainActivity;

import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AiTextTask implements Runnable {
    public final MainActivity activity;
    public final int action;
    public final String account;
    public final MailMessage message;
    public final String folder;
    public final String email;
    /**
     * Shared with the UI side, which sets it to stop the task; it is read after the fetch, after
     * the model call and in finally.
     */
    public final AtomicBoolean cancelled;
    public final ProgressDialog progressDialog;
    public final AudioBuffer client;
    public final String model;
    public final RecipientFields result;
    public final String languageTag;
    public final String directions;
    public final String apiKey;
    public final String textModel;

    public AiTextTask(MainActivity activity, int action, String account, MailMessage message, String folder, String email, AtomicBoolean cancelled, ProgressDialog progressDialog, AudioBuffer client, String apiKey, String model, String languageTag, String directions, String textModel, RecipientFields result) {
        this.activity = activity;
        this.action = action;
        this.account = account;
        this.message = message;
        this.folder = folder;
        this.email = email;
        this.cancelled = cancelled;
        this.progressDialog = progressDialog;
        this.client = client;
        this.apiKey = apiKey;
        this.model = model;
        this.languageTag = languageTag;
        this.directions = directions;
        this.textModel = textModel;
        this.result = result;
    }

    @Override
    public void run() {
        ExecutorService executor = MainActivity.backgroundExecutor3;
        MainActivity activity = this.activity;
        MailMessage originalMessage = message;
        AtomicBoolean cancelled = this.cancelled;
        ProgressDialog progressDialog = this.progressDialog;
        AudioBuffer client = this.client;
        RecipientFields result2 = result;
        try {
            // The body fetch is skipped only when action 1 brings its own text in account;
            // otherwise a message whose body is not yet loaded is fetched first so that body is
            // filled.
            if (action != 1 || account == null) {
                if (!MailSender.isBodyLoaded(originalMessage)) {
                    MailSender.fetchMessages(folder, email, Collections.singletonList(originalMessage), activity.accountManager, new GmailUnreadSearch(3), false, new AlwaysTrueSupplier());
                }
            }
            // Returning here still runs finally, so a cancel posts the cancel runnable instead of
            // a result.
            if (cancelled.get()) return;
            String finalFolder2 = originalMessage.body;
            // For action 1, a non-null account string replaces the message body as the source
            // text.
            if (action == 1 && account != null) finalFolder2 = account;
            // Blank source text is thrown as an IOException so it takes the same catch path as a
            // failed request and ends in AiErrorRunnable.
            if (finalFolder2 == null || finalFolder2.trim().isEmpty()) throw new IOException("response");
            String apiKey = this.apiKey;
            if (action == 1) {
                // Action 1 stops here: the text goes to BackgroundAction on the UI thread with no
                // prompt and no cache lookup.
                activity.runOnUiThread(new BackgroundAction(activity, progressDialog, client, cancelled, apiKey, model, finalFolder2));
                return;
            }
            // The tag becomes an English language name for the prompt, for example "fr" gives
            // "French".
            String targetLanguage = Locale.forLanguageTag(languageTag).getDisplayLanguage(Locale.ENGLISH);
            // Action 0 translates and 2 summarizes; any other value asks for a reply that follows
            // directions.
            String promptText = action == 0 ? "Translate the entire email into " + targetLanguage + ". Preserve names, links, numbers and meaning." : (action == 2 ? "Summarize the email concisely in " + targetLanguage + ". Include important dates, amounts and requested actions." : "Write a suggested reply in " + targetLanguage + ". Follow these user directions: " + directions + ". Do not invent commitments or facts. Do not send anything.");
            String sourceText = finalFolder2;
            // The key holds every input that changes the answer, so a new model, language,
            // directions or body text misses the cache instead of reusing an old answer.
            String key = (folder.toLowerCase(Locale.ROOT) + ":" + MainActivity.buildMessageKey2(originalMessage) + ":" + action + ":" + languageTag + ":" + textModel + ":" + directions + ":" + sourceText);
            String textResult = (String) activity.archiveLimiter.get(key);
            if (textResult == null) {
                textResult = client.generateText(apiKey, textModel, promptText, sourceText);
                // An answer that arrives after cancellation is dropped and never cached.
                if (cancelled.get()) return;
                activity.archiveLimiter.put(key, textResult);
            }
            activity.runOnUiThread(new PendingTaskRunnable(activity, client, progressDialog, cancelled, action, result2, textResult, languageTag, originalMessage, folder));
        } catch (Exception exception) {
            // Any exception, the blank-text IOException included, becomes an error runnable on the
            // UI thread.
            activity.runOnUiThread(new AiErrorRunnable(activity, client, progressDialog, action, cancelled, result2, exception));
        } finally {
            // A cancelled request is handed back to the UI thread on every exit path
            if (cancelled.get()) activity.runOnUiThread(new ActionUtils.ActionRunnable(21, activity, client));
        }
    }
}
