/*
 * Background job that produces an AI result for one mail message and hands it to the UI thread
 * through runOnUiThread. Unless mode 1 supplies its own text, a message not yet handled is first
 * passed to AttachmentWriter.processMessages, and its body becomes the input. Mode 0 builds a
 * translation prompt, mode 2 a summary prompt and other modes a reply prompt, while mode 1 skips
 * the prompt and posts MailTask directly. Responses are kept in the activity's imageCache2
 * LruCache under a key built from every input, so aiClient.complete runs only on a miss, and
 * failures are posted as MailTask2.
 */
package app.ui;

import android.app.ProgressDialog;
import android.util.LruCache;

import com.rallavia.gurumail.MainActivity;

import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import mail.work.ActionRunnable;

public final class AiRequestTask implements Runnable {
    public final String accountEmail;
    public final String text;
    public final MailMessage message;
    public final String folder;
    public final ProgressDialog progressDialog;
    public final ChatViewHolder listener;
    public final AiClient aiClient;
    public final String apiKey;
    public final String model;
    public final String languageTag;
    public final String directions;
    public final String provider;
    /**
     * Shared with the UI runnables posted below; when it reads true after a slow step, the task
     * stops without posting a result.
     */
    public final AtomicBoolean cancelled;
    public final MainActivity activity;
    public final int mode;

    @Override
    public final void run() {
        MainActivity a = activity;
        LruCache imageCache = a.imageCache2;
        try {
            try {
                // Mode 1 with non-null text takes its input from text, not message.body, so it
                // skips preparing the message.
                if (mode != 1 || text == null) {
                    if (!AttachmentWriter.isHandled(message)) {
                        AttachmentWriter.processMessages(
                                accountEmail,
                                folder,
                                Collections.singletonList(message),
                                a.accountStore,
                                new UnreadSearchCommand(3),
                                false,
                                new NoopCallback()
                        );
                    }
                }

                // Returning here still runs the finally block, which posts the cancellation
                // runnable.
                if (cancelled.get()) {
                    return;
                }

                String responseText = message.body;
                if (mode == 1 && text != null) {
                    responseText = text;
                }

                // A null or whitespace-only input never reaches the client: the IOException is
                // caught below and reported through MailTask2.
                if (responseText == null || responseText.trim().isEmpty()) {
                    throw new IOException("response");
                }

                // Mode 1 posts MailTask with the key, model and input text; no prompt is built and
                // the cache is not used.
                if (mode == 1) {
                    a.runOnUiThread(
                            new MailTask(
                                    a,
                                    progressDialog,
                                    aiClient,
                                    cancelled,
                                    apiKey,
                                    model,
                                    responseText
                            )
                    );
                    return;
                }

                String systemPrompt;
                // The tag is turned into an English language name, so "de" puts "German" into the
                // prompt whatever the device locale.
                String languageName = Locale.forLanguageTag(languageTag)
                        .getDisplayLanguage(Locale.ENGLISH);
                if (mode == 0) {
                    systemPrompt =
                            "Translate the entire email into "
                            + languageName
                            + ". Preserve names, links, numbers and meaning.";
                }
                else if (mode == 2) {
                    systemPrompt =
                            "Summarize the email concisely in "
                            + languageName
                            + ". Include important dates, amounts and requested actions.";
                }
                else {
                    // Every mode other than 0, 1 and 2 lands here; directions are concatenated as
                    // they are, so a null value appears as the word null.
                    systemPrompt =
                            "Write a suggested reply in "
                                    + languageName
                                    + ". Follow these user directions: "
                                    + directions
                                    + ". Do not invent commitments or facts. Do not send anything.";
                }

                // Every input that can change the answer is part of the key, including the full
                // text, so an edited body or new directions misses the cache; the account is
                // lower-cased so its letter case never splits entries.
                String cacheKey =
                        accountEmail.toLowerCase(Locale.ROOT)
                                + ":"
                                + MainActivity.buildMessageKey(message)
                                + ":"
                                + mode
                                + ":"
                                + languageTag
                                + ":"
                                + provider
                                + ":"
                                + directions
                                + ":"
                                + responseText;

                // The cache is raw, so the entry is cast back to String; null means a miss.
                String cachedResponse = (String) imageCache.get(cacheKey);
                if (cachedResponse == null) {
                    cachedResponse = aiClient.complete(
                            apiKey,
                            provider,
                            systemPrompt,
                            responseText
                    );

                    // A request cancelled during the network call is dropped and never cached.
                    if (cancelled.get()) {
                        return;
                    }

                    // Reached only after complete returns normally with the flag still false, so
                    // failed or cancelled calls leave no entry.
                    imageCache.put(cacheKey, cachedResponse);
                }

                // Cached and fresh responses take the same path to the UI.
                a.runOnUiThread(
                        new BackgroundTask(
                                a,
                                aiClient,
                                progressDialog,
                                cancelled,
                                mode,
                                listener,
                                cachedResponse,
                                languageTag,
                                message,
                                accountEmail
                        )
                );
            } catch (final Exception exception) {
                // Catches the empty-input IOException and any failure from processing or the
                // client; nothing is cached for it.
                a.runOnUiThread(
                        new MailTask2(
                                a,
                                aiClient,
                                progressDialog,
                                mode,
                                cancelled,
                                listener,
                                exception
                        )
                );
            }
        }
        finally {
            // A cancelled request is always reported, whatever the outcome
            if (cancelled.get()) {
                // Posted from the same thread after any result or error runnable, so the UI thread
                // runs it after them.
                a.runOnUiThread(new ActionRunnable(a, 19, aiClient));
            }
        }
    }

    public AiRequestTask(
            MainActivity activity,
            int mode,
            String text,
            MailMessage message,
            String accountEmail,
            String folder,
            AtomicBoolean cancelled,
            ProgressDialog progressDialog,
            AiClient aiClient,
            String apiKey,
            String model,
            String languageTag,
            String directions,
            String provider,
            ChatViewHolder listener
    ) {
        this.activity = activity;
        this.mode = mode;
        this.text = text;
        this.message = message;
        this.accountEmail = accountEmail;
        this.folder = folder;
        this.cancelled = cancelled;
        this.progressDialog = progressDialog;
        this.aiClient = aiClient;
        this.apiKey = apiKey;
        this.model = model;
        this.languageTag = languageTag;
        this.directions = directions;
        this.provider = provider;
        this.listener = listener;
    }
}
