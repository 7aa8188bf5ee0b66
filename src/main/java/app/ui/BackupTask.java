/*
 * Runs either a password-protected backup export or a restore, depending on the exporting flag.
 * Export checks the password and option bits and gathers appearance, notification, session,
 * recipient and translation preferences into a settings JSON. It adds an accounts JSON and
 * wallpaper or home icon bytes when their bits are set, then zips everything in memory. That zip
 * is encrypted with the password and written as the single entry backup.enc of an outer zip at
 * uri. Restore passes uri and password to MailUtil.restoreBackup and puts what it returns in
 * result[0]; export leaves result untouched.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.rallavia.gurumail.MainActivity;

import lang.LanguageCodes;
import text.DialogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.zip.ZipOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All inputs are fixed at construction; result is a holder array supplied by the caller, so the
 * caller can read slot 0 after run returns.
 */
public final class BackupTask implements ThrowingRunnable {
    public final MainActivity activity;
    public final boolean exporting;
    public final Uri uri;
    /**
     * Encrypts on export and decrypts on restore; the length rule below is checked only on export.
     */
    public final String password;
    /**
     * Bit mask of backup contents as used below: 1 accounts, 2 stickers, 4 wallpaper, 8 home icon,
     * 32 session, 64 recipient history, 128 translation models, 256 gemini settings.
     */
    public final int options;
    /**
     * Untyped list; on export with bit 128, each element is cast to String and validated as a
     * language tag.
     */
    public final ArrayList languages;
    public final List[] result;

    public BackupTask(MainActivity activity, boolean exporting, Uri uri, String password, int options, ArrayList languages, List[] result) {
        this.activity = activity;
        this.exporting = exporting;
        this.uri = uri;
        this.password = password;
        this.options = options;
        this.languages = languages;
        this.result = result;
    }

    /**
     * Each validation failure is thrown as an IOException with a user-facing message; the other
     * checked exceptions come from the JSON, key store and crypto calls made along the way.
     */
    @Override
    public final void run() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        {
            ExecutorService backgroundExecutor3 = MainActivity.backgroundExecutor3;
            Context context = activity;
            context.getClass();
            String[] themeColorKeys = MainActivity.themeColorKeys;
            if (this.exporting) {
                // The password is checked before any data is read; for example, an 11-character
                // password fails here.
                if (password == null || password.length() < 12)
                    throw new IOException("Usa una password di almeno 12 caratteri");
                int options = this.options;
                // A zero mask selects nothing, and any bit above the nine allowed ones (0x1ff) is
                // refused; for example, 0x200 fails and 0x1ff passes.
                if (options == 0 || (options & ~0x1ff) != 0)
                    throw new IOException("Seleziona almeno un contenuto");
                // Session (32) and recipient history (64) are filtered by saved accounts, so they
                // also need bit 1; for example, 0x20 fails and 0x21 passes.
                if ((options & 0x60) != 0 && (options & 1) == 0)
                    throw new IOException("Sessione e destinatari richiedono gli account");
                SharedPreferences preferences = context.getSharedPreferences("appearance", 0);
                JSONObject settings = new JSONObject();
                settings.put("version", 10).put("included", options);
                JSONObject colors = new JSONObject();
                // Only colors stored under color_<key> are exported; a missing key is left out
                // rather than written as 0.
                for (String key : themeColorKeys)
                    if (preferences.contains("color_" + key)) colors.put(key, preferences.getInt("color_" + key, 0));
                settings.put("colors", colors);
                int swipeLeft = preferences.getInt("swipe_left", 0);
                int swipeRight = preferences.getInt("swipe_right", 0);
                // Swipe actions outside 0..3 are written as 0; for example, a stored 5 is exported
                // as 0.
                settings.put("message_tools", new JSONObject()
                        .put("left", swipeLeft >= 0 && swipeLeft <= 3 ? swipeLeft : 0)
                        .put("right", swipeRight >= 0 && swipeRight <= 3 ? swipeRight : 0));
                settings.put("language", preferences.getString("language", "auto"));
                settings.put("contact_avatars", preferences.getBoolean("contact_avatars", false));
                settings.put("outlines_enabled", preferences.getBoolean("outlines_enabled", false));
                settings.put("outline_width_dp", preferences.getInt("outline_width_dp", 2));
                settings.put("dark_mode", preferences.getBoolean("dark_mode", false));
                settings.put("font_family", preferences.getString("font_family", "sans-serif"));
                settings.put("text_bold", preferences.getBoolean("text_bold", false));
                settings.put("text_italic", preferences.getBoolean("text_italic", false));
                String quickPreference = preferences.getString("quick_replies", "[]");
                // Quick replies are parsed from their stored JSON text before
                // MailUtil.validateQuickReplies runs; malformed text throws JSONException.
                settings.put("quick_replies", MailUtil.validateQuickReplies(new JSONArray(quickPreference)));
                if ((options & 2) != 0)
                    settings.put("stickers", MailUtil.loadStickerLibrary(preferences));
                if ((options & 4) != 0) {
                    // The stored floats are widened to double for JSON; by default the focus is
                    // centred at 0.5 and the zoom is 1.
                    settings.put("wallpaper_focus_x",
                                    (double) preferences.getFloat("wallpaper_focus_x", 0.5f))
                            .put("wallpaper_focus_y",
                                    (double) preferences.getFloat("wallpaper_focus_y", 0.5f))
                            .put("wallpaper_zoom", (double) preferences.getFloat("wallpaper_zoom", 1));
                }
                String translationTarget = preferences.getString("translation_target", "it");
                // A stored target not listed in MailUtil.languageCodes is exported as it.
                settings.put("translation_target", Arrays.asList(MailUtil.languageCodes).contains(translationTarget) ? translationTarget : "it");
                // translation_always is not read from storage; it is true when the non-outgoing
                // target list is not empty.
                settings.put("translation_always", !MailUtil.translationTargets(preferences, false).isEmpty());
                settings.put("translation_targets", new JSONArray(MailUtil.translationTargets(preferences, false)));
                settings.put("translation_outgoing_targets", new JSONArray(MailUtil.translationTargets(preferences, true)));
                SharedPreferences notificationPreferences = context.getSharedPreferences("notification_settings", 0);
                JSONObject sound = new JSONObject();
                String[] soundKeys = {"sound_received", "sound_sent", "sound_failed"};
                // Each sound flag defaults to true when it was never stored.
                for (String key : soundKeys)
                    sound.put(key, notificationPreferences.getBoolean(key, true));
                settings.put("sounds", sound);
                MailCache settingsCache = new MailCache(context);
                // This block includes the API key that settingsCache holds, and it is written only
                // when bit 256 is set.
                if ((options & 256) != 0) {
                    boolean enabled = preferences.getBoolean("gemini_enabled", false);
                    String textModel = preferences.getString("gemini_text_model", "gemini-3.8-flash");
                    String speechModel = preferences.getString("gemini_speech_model", "gemini-3.8-flash-lite-tts");
                    String key = settingsCache.getGeminiApiKey();
                    JSONObject gemini = new JSONObject().put("enabled", enabled)
                            .put("text_model", textModel).put("speech_model", speechModel).put("api_key", key);
                    MailUtil.validateGeminiSettings(gemini);
                    settings.put("gemini", gemini);
                }
                ArrayList accounts = settingsCache.getSavedAccounts();
                JSONObject notifications = new JSONObject();
                for (Map.Entry<String, ?> entry : notificationPreferences.getAll().entrySet())
                    if (entry.getKey().startsWith("notifications_off_") &&
                            entry.getValue() instanceof Boolean && (options & 1) != 0 &&
                            accounts.contains(entry.getKey().substring(18))) notifications.put(entry.getKey(), entry.getValue());
                settings.put("notification_choices", notifications);
                SharedPreferences sessionPreferences = context.getSharedPreferences("mailbox_session", 0);
                // The session account is lowercased before matching; if that account is no longer
                // saved, the box falls back to INBOX.
                String sessionAccount = sessionPreferences.getString("account", "").toLowerCase(Locale.ROOT);
                boolean hasSession = accounts.contains(sessionAccount);
                String sessionBox = hasSession ? sessionPreferences.getString("box", "INBOX") : "INBOX";
                // Without a matching session, account is empty and unified is true only when more
                // than one account is saved. With a session, the stored unified flag defaults to
                // whether the box starts with MULTI_.
                if ((options & 32) != 0) settings.put("session", new JSONObject().put("account", hasSession ? sessionAccount : "")
                        .put("box", sessionBox)
                        .put("unified", hasSession ? sessionPreferences.getBoolean("unified", sessionBox.startsWith("MULTI_")) : accounts.size() > 1));
                JSONObject recipients = new JSONObject();
                for (Map.Entry<String, ?> entry : context.getSharedPreferences("recipient_history", 0).getAll().entrySet())
                    if (entry.getKey().startsWith("recipients_") && entry.getValue() instanceof String && (options & 64) != 0 &&
                            accounts.contains(entry.getKey().substring(11))) recipients.put(entry.getKey(), entry.getValue());
                settings.put("recipient_history", recipients);
                if ((options & 128) != 0) {
                    JSONArray translatedLanguages = new JSONArray();
                    for (String language : (ArrayList<String>) languages) {
                        // Each tag must resolve through LanguageCodes.fromTag, must not be en, and
                        // must not repeat. The repeat test searches the JSON text built so far for
                        // the quoted tag, so de followed by de fails on the second de.
                        if (LanguageCodes.fromTag(language) == null || "en".equals(language) ||
                                translatedLanguages.toString().contains("\"" + language + "\""))
                            throw new IOException("Lingua non valida nel backup");
                        translatedLanguages.put(language);
                    }
                    settings.put("translation_models", translatedLanguages);
                }
                // Declared before the try so that the finally block can zero them.
                byte[] accountsJson = null, wallpaper = null, plain = null;
                if ((options & 1) != 0) {
                    // Accounts go in a separate document with its own format_version, written as
                    // accounts.json.
                    JSONObject exported = new JSONObject().put("format_version", 2);
                    JSONArray accountArray = new JSONArray();
                    JSONObject blocked = new JSONObject();
                    for (String account : (ArrayList<String>) settingsCache.getSavedAccounts()) {
                        String[] credentials = settingsCache.getAccount(account);
                        // One saved account without credentials stops the whole export.
                        if (credentials == null) throw new IllegalStateException(DialogUtils.concat("Credenziali non disponibili per ", account));
                        // credentials[1] is exported as the password; manual settings are stored
                        // encrypted and are decrypted and parsed into JSON before export.
                        JSONObject item = new JSONObject().put("address", account).put("password", credentials[1])
                                .put("routing", settingsCache.getRouting(account));
                        String advanced = settingsCache.messagePrefs.getString("manual_" + account.toLowerCase(Locale.ROOT), null);
                        if (advanced != null) item.put("manual", new JSONObject(settingsCache.decrypt(advanced)));
                        Object draft = settingsCache.getCompose(account);
                        Object signature = settingsCache.getSignature(account);
                        // A missing draft or signature is written as JSON null, so both keys are
                        // always present.
                        JSONObject tools = new JSONObject().put("draft", draft != null ? draft : JSONObject.NULL)
                                .put("signature", signature != null ? signature : JSONObject.NULL);
                        JSONArray jobs = new JSONArray();
                        for (String job : (ArrayList<String>) settingsCache.listJobs(account)) jobs.put(settingsCache.getJob(job));
                        tools.put("jobs", jobs);
                        JSONObject important = new JSONObject();
                        String prefix = "important_" + account.toLowerCase(Locale.ROOT) + "|";
                        for (Map.Entry<String, ?> entry : settingsCache.messagePrefs.getAll().entrySet())
                            if (entry.getKey().startsWith(prefix) && Boolean.TRUE.equals(entry.getValue())) important.put(entry.getKey().substring(prefix.length()), true);
                        tools.put("important", important);
                        MailUtil.validateMessageTools(tools);
                        item.put("message_tools", tools);
                        accountArray.put(item);
                        JSONArray blockedAccount = new JSONArray();
                        for (String contact : (ArrayList<String>) settingsCache.getBlockedContacts(account)) blockedAccount.put(contact);
                        blocked.put(account, blockedAccount);
                    }
                    JSONArray unifiedAccounts = new JSONArray();
                    for (String account : (ArrayList<String>) settingsCache.getUnifiedAccounts())
                        unifiedAccounts.put(account);
                    // active is the stored active account or an empty string; the document is
                    // turned into UTF-8 bytes so the buffer can be zeroed afterwards.
                    accountsJson = exported.put("accounts", accountArray).put("blocked", blocked)
                            .put("unified", unifiedAccounts)
                            .put("active", settingsCache.messagePrefs.getString("active_account", "")).toString().getBytes(StandardCharsets.UTF_8);
                }
                String background = preferences.getString("wallpaper", null);
                try {
                    if ((options & 4) != 0 && background != null) {
                        // The wallpaper is opened through the content resolver from its stored URI
                        // string and read with a 20 MiB cap; a null stream ends the export.
                        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(background))) {
                            if (in == null) throw new IOException("Sfondo non disponibile");
                            wallpaper = MailUtil.readLimitedBytes(in, 20971520);
                        }
                    }
                    ByteArrayOutputStream payload = new ByteArrayOutputStream();
                    // settings.json is always written; accounts.json, wallpaper.image and
                    // home-icon.image are added only when they were produced.
                    try (ZipOutputStream zip = new ZipOutputStream(payload)) {
                        MailUtil.writeZipEntry(zip, "settings.json", settings.toString().getBytes(StandardCharsets.UTF_8));
                        if (accountsJson != null) MailUtil.writeZipEntry(zip, "accounts.json", accountsJson);
                        if (wallpaper != null) MailUtil.writeZipEntry(zip, "wallpaper.image", wallpaper);
                        File homeIcon = new File(context.getFilesDir(), "gurumail-home-icon.png");
                        // The home icon in the app files directory is added only with bit 8 and is
                        // read with a 2 MiB cap.
                        if ((options & 8) != 0 && homeIcon.isFile()) {
                            try (InputStream in = new FileInputStream(homeIcon)) {
                                MailUtil.writeZipEntry(zip, "home-icon.image", MailUtil.readLimitedBytes(in, 2097152));
                            }
                        }
                    }
                    plain = payload.toByteArray();
                    // The 40 MiB limit applies to the unencrypted zip and is checked before
                    // encryption.
                    if (plain.length > 41943040) throw new IOException("Backup troppo grande");
                    // The whole inner zip is encrypted in one call, then written to uri in w mode
                    // inside an outer zip.
                    byte[] encrypted = MailUtil.encryptWithPassword(plain, password);
                    try (OutputStream out = context.getContentResolver().openOutputStream(uri, "w")) {
                        if (out == null) throw new IOException("File di destinazione non disponibile");
                        try (ZipOutputStream zip = new ZipOutputStream(out)) {
                            MailUtil.writeZipEntry(zip, "backup.enc", encrypted);
                        }
                    }
                    // Returning here keeps export from reaching the restore call below; the
                    // finally block still runs.
                    return;
                } finally {
                    // Wipe the unencrypted buffers
                    if (accountsJson != null) Arrays.fill(accountsJson, (byte) 0);
                    if (plain != null) Arrays.fill(plain, (byte) 0);
                }
            }
            // Restore path: the value returned by MailUtil.restoreBackup is stored in the caller's
            // holder.
            result[0] = MailUtil.restoreBackup(context, uri, themeColorKeys, password);
        }
    }
}
