/*
 * Builds an encrypted backup or, when export is false, passes the Uri, password and theme keys to
 * MailAppUtils.restoreBackup. On export, run reads the appearance, notification, session and
 * recipient preferences plus the account store. It gathers the parts chosen by the included bit
 * mask into settings.json, accounts.json and optional binary entries, and zips them in memory. It
 * then encrypts the zip with the password and writes it to the Uri as a second zip holding one
 * backup.enc entry. On restore the returned language list is stored in output[0], so the caller
 * must pass an array with at least one slot and read it after run returns.
 */
package app.ui;

import android.content.Context;

import java.util.Locale;


public final class BackupExportTask implements app.ui.ThrowingTask {
    public final com.rallavia.gurumail.MainActivity activity;
    public final boolean export;
    public final android.net.Uri uri;
    public final String password;
    public final int included;
    /**
     * A raw list whose items are cast to String on export; it is read only when bit 0x80 is set.
     */
    public final java.util.ArrayList languages;
    /**
     * A one-slot result holder that only the restore path writes; export leaves it untouched.
     */
    public final java.util.List<String>[] output;

    public BackupExportTask(com.rallavia.gurumail.MainActivity activity, boolean export, android.net.Uri uri, String password, int included, java.util.ArrayList languages, java.util.List<String>[] output) {
        this.activity = activity;
        this.export = export;
        this.uri = uri;
        this.password = password;
        this.included = included;
        this.languages = languages;
        this.output = output;
    }

    @Override
    public final void run() throws java.io.IOException, java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.KeyStoreException, java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException, java.security.UnrecoverableKeyException, java.security.cert.CertificateException, java.security.spec.InvalidKeySpecException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException, org.json.JSONException {
        // The same key list names the color_ preferences exported below and is passed to restore,
        // so both directions agree on which colors exist.
        String[] prefKeys = com.rallavia.gurumail.MainActivity.THEME_KEYS;
        Context context = activity;
        boolean isExport = export;
        android.net.Uri selectedUri = uri;
        String pwd = password;
        if (isExport) {
            // A null or too-short password stops the export before anything is read; the restore
            // path passes pwd on without this check.
            if (pwd == null || pwd.length() < 12) {
                throw new java.io.IOException("Usa una password di almeno 12 caratteri");
            }
            // Content bits: 1 accounts, 2 stickers, 4 wallpaper, 8 home icon,
            // 0x60 session and recipients, 0x80 translation, 0x100 Gemini.
            int selected = included;
            // The mask must be nonzero and use only the nine defined bits, 0x1 through 0x100; for
            // example 0x201 is rejected because bit 0x200 survives the & ~0x1ff test.
            if (selected == 0 || (selected & ~0x1ff) != 0) {
                throw new java.io.IOException("Seleziona almeno un contenuto");
            }
            // Either the session bit or the recipients bit without bit 1 fails: 0x21 passes, while
            // 0x20 or 0x40 alone throws.
            if ((selected & 0x60) != 0 && (selected & 1) == 0) {
                throw new java.io.IOException("Sessione e destinatari richiedono gli account");
            }
            android.content.SharedPreferences prefs = context.getSharedPreferences("appearance", android.content.Context.MODE_PRIVATE);
            org.json.JSONObject settings = new org.json.JSONObject();
            // The mask is stored with the data, so settings.json records which sections were
            // chosen even though several keys below are written regardless of it.
            settings.put("version", 10).put("included", selected);
            org.json.JSONObject colors = new org.json.JSONObject();
            for (String key : prefKeys) {
                // Only colors that were actually saved are exported, so an unset color is left out
                // instead of being written as the default 0.
                if (prefs.contains("color_" + key)) colors.put(key, prefs.getInt("color_" + key, 0));
            }
            settings.put("colors", colors);
            int left = prefs.getInt("swipe_left", 0);
            int right = prefs.getInt("swipe_right", 0);
            // Swipe actions outside 0..3 export as 0; for example a stored 5 becomes 0, while a
            // stored 2 stays 2.
            settings.put("message_tools", new org.json.JSONObject()
                    .put("left", left < 0 || left > 3 ? 0 : left)
                    .put("right", right < 0 || right > 3 ? 0 : right));
            settings.put("language", prefs.getString("language", "auto"));
            settings.put("contact_avatars", prefs.getBoolean("contact_avatars", false));
            settings.put("outlines_enabled", prefs.getBoolean("outlines_enabled", false));
            settings.put("outline_width_dp", prefs.getInt("outline_width_dp", 2));
            settings.put("dark_mode", prefs.getBoolean("dark_mode", false));
            settings.put("font_family", prefs.getString("font_family", "sans-serif"));
            settings.put("text_bold", prefs.getBoolean("text_bold", false));
            settings.put("text_italic", prefs.getBoolean("text_italic", false));
            // Quick replies are stored as a JSON string, with an empty array when absent; a
            // malformed stored string throws JSONException and aborts the whole export.
            settings.put("quick_replies", app.ui.MailAppUtils.validateQuickReplies(new org.json.JSONArray(prefs.getString("quick_replies", "[]"))));
            if ((selected & 2) != 0) {
                settings.put("stickers", app.ui.MailAppUtils.loadStickerLibrary(prefs));
            }
            if ((selected & 4) != 0) {
                // Focus and zoom are written only with bit 4; the image itself is read further
                // down under the same bit.
                settings.put("wallpaper_focus_x", prefs.getFloat("wallpaper_focus_x", 0.5F));
                settings.put("wallpaper_focus_y", prefs.getFloat("wallpaper_focus_y", 0.5F));
                settings.put("wallpaper_zoom", prefs.getFloat("wallpaper_zoom", 1F));
            }
            String targetLanguage = prefs.getString("translation_target", "it");
            // A stored target that is not in translationLanguages is replaced with "it", so an
            // unknown code such as "xx" is exported as "it".
            settings.put("translation_target", java.util.Arrays.asList(app.ui.MailAppUtils.translationLanguages).contains(targetLanguage) ? targetLanguage : "it");
            // translation_always is derived: it is true exactly when the incoming target list
            // (false flag) is non-empty, and that list is loaded again for the next key.
            settings.put("translation_always", !app.ui.MailAppUtils.loadTranslationTargets(prefs, false).isEmpty());
            settings.put("translation_targets", new org.json.JSONArray(app.ui.MailAppUtils.loadTranslationTargets(prefs, false)));
            settings.put("translation_outgoing_targets", new org.json.JSONArray(app.ui.MailAppUtils.loadTranslationTargets(prefs, true)));
            android.content.SharedPreferences notifications = context.getSharedPreferences("notification_settings", android.content.Context.MODE_PRIVATE);
            org.json.JSONObject sounds = new org.json.JSONObject();
            for (String key : new String[]{"sound_received", "sound_sent", "sound_failed"}) {
                // Each sound flag defaults to true when it was never saved.
                sounds.put(key, notifications.getBoolean(key, true));
            }
            settings.put("sounds", sounds);
            app.ui.MailStore store = new app.ui.MailStore(context);
            // With bit 0x100 the generative section, including the API key read from the store, is
            // run through validateGeminiSettings before it joins settings.json; the key then
            // travels only inside the encrypted archive.
            if ((selected & 0x100) != 0) {
                boolean aiEnabled = prefs.getBoolean("gemini_enabled", false);
                String textModel = prefs.getString("gemini_text_model", "gemini-3.8-flash");
                String speechModel = prefs.getString("gemini_speech_model", "gemini-3.8-flash-lite-tts");
                String apiKey = store.getGeminiApiKey();
                org.json.JSONObject generative = new org.json.JSONObject()
                        .put("enabled", aiEnabled)
                        .put("text_model", textModel)
                        .put("speech_model", speechModel)
                        .put("api_key", apiKey);
                app.ui.MailAppUtils.validateGeminiSettings(generative);
                settings.put("gemini", generative);
            }
            // These addresses filter the notification, session and recipient entries below.
            java.util.ArrayList<String> aliases = store.listAccountAddresses();
            org.json.JSONObject notificationChoices = new org.json.JSONObject();
            java.util.Map<String, ?> saved = notifications.getAll();
            for (java.util.Map.Entry<String, ?> entry : saved.entrySet()) {
                if (entry.getKey().startsWith("notifications_off_") && entry.getValue() instanceof Boolean && (selected & 1) != 0 && aliases.contains(entry.getKey().substring(18))) {
                    notificationChoices.put(entry.getKey(), entry.getValue());
                } else if (entry.getKey().startsWith("notifications_folder_off_") && entry.getValue() instanceof Boolean && (selected & 1) != 0) {
                    notificationChoices.put(entry.getKey(), entry.getValue());
                }
            }
            // The object is written even when empty, for example when bit 1 is clear.
            settings.put("notification_choices", notificationChoices);
            android.content.SharedPreferences session = context.getSharedPreferences("mailbox_session", android.content.Context.MODE_PRIVATE);
            // The saved account is lower-cased before the lookup; when it is not a known address,
            // the folder falls back to INBOX.
            String account = session.getString("account", "").toLowerCase(Locale.ROOT);
            boolean hasAccount = aliases.contains(account);
            String folder = hasAccount ? session.getString("box", "INBOX") : "INBOX";
            // For a known account, unified is the saved flag, which defaults to whether the box
            // starts with MULTI_; otherwise it is true only when more than one account exists.
            if ((selected & 0x20) != 0) settings.put("session", new org.json.JSONObject()
                    .put("account", hasAccount ? account : "")
                    .put("box", folder)
                    .put("unified", hasAccount ? session.getBoolean("unified", folder.startsWith("MULTI_")) : aliases.size() > 1));
            org.json.JSONObject recipients = new org.json.JSONObject();
            for (java.util.Map.Entry<String, ?> entry : context.getSharedPreferences("recipient_history", android.content.Context.MODE_PRIVATE).getAll().entrySet()) {
                // An entry needs bit 0x40, a String value and a suffix after "recipients_" that
                // names a known account; recipient_history is still written when this leaves it
                // empty.
                if (entry.getKey().startsWith("recipients_") && entry.getValue() instanceof String && (selected & 0x40) != 0 && aliases.contains(entry.getKey().substring("recipients_".length()))) {
                    recipients.put(entry.getKey(), entry.getValue());
                }
            }
            settings.put("recipient_history", recipients);
            if ((selected & 0x80) != 0) {
                org.json.JSONArray translationModels = new org.json.JSONArray();
                for (Object item : languages) {
                    // The cast throws ClassCastException for any non-String element and aborts the
                    // export.
                    String code = (String) item;
                    // A code is rejected when t3.a_2.a returns null for it, when it is "en", or
                    // when it already appears in the array. The duplicate test searches the
                    // serialized array for the quoted code, so ["de","de"] fails on the second
                    // "de".
                    if (t3.a_2.a(code) == null || "en".equals(code) || translationModels.toString().contains("\"" + code + "\"")) {
                        throw new java.io.IOException("Lingua non valida nel backup");
                    }
                    translationModels.put(code);
                }
                settings.put("translation_models", translationModels);
            }
            byte[] engineBytes = null;
            // The engine binary is bundled only when bit 0x80 is set, loadEngine returns true and
            // the file exists; otherwise no engine entry, ABI or digest is written.
            if ((selected & 0x80) != 0 && app.ui.TranslationEngine.loadEngine(context)) {
                java.io.File engine = new java.io.File(context.getDir("translation-engine", android.content.Context.MODE_PRIVATE), "libtranslate_jni.so");
                if (engine.isFile()) {
                    try (java.io.InputStream input = new java.io.FileInputStream(engine)) {
                        // The engine is read with a 32 MiB limit, hashed with SHA-256 and compared
                        // as hex with the digest for the resolved ABI; a mismatch aborts the whole
                        // export instead of skipping the engine.
                        engineBytes = app.ui.MailAppUtils.readLimitedBytes(input, 32 * 1024 * 1024);
                        String abi = app.ui.TranslationEngine.resolveAbi(context);
                        String digest = app.ui.TranslationEngine.toHex(java.security.MessageDigest.getInstance("SHA-256").digest(engineBytes));
                        if (!app.ui.TranslationEngine.getLibrarySha256(context, abi).equals(digest)) {
                            throw new java.io.IOException("Il motore di traduzione installato non è verificabile");
                        }
                        // settings is serialized only when the zip is built, so keys added this
                        // late still reach settings.json.
                        settings.put("translation_engine_abi", abi).put("translation_engine_sha256", digest);
                    }
                }
            }
            byte[] aliasBytes = null;
            if ((selected & 1) != 0) {
                org.json.JSONObject aliasList = new org.json.JSONObject().put("format_version", 2);
                org.json.JSONArray accounts = new org.json.JSONArray();
                org.json.JSONObject blocked = new org.json.JSONObject();
                for (String alias : store.listAccountAddresses()) {
                    // Every listed account must have credentials, and a null here aborts the
                    // export. The entry then carries either an "oauth" object or the password
                    // credentials[1], never both.
                    String[] credentials = store.loadAccount(alias);
                    if (credentials == null)
                        throw new IllegalStateException("Credenziali non disponibili per " + alias);
                    app.ui.OAuthToken oauth = store.loadOAuthToken(alias);
                    org.json.JSONObject accountJson = new org.json.JSONObject().put("address", alias)
                            .put("routing", store.getRoutingRules(alias))
                            .put(oauth != null ? "oauth" : "password", oauth != null ? oauth.toJson() : credentials[1]);
                    String manual = store.messagePrefs.getString("manual_" + alias.toLowerCase(Locale.ROOT), null);
                    // Manual server settings are stored encrypted under a lower-cased key; they
                    // are decrypted here and exported as plain JSON inside accounts.json.
                    if (manual != null) accountJson.put("manual", new org.json.JSONObject(store.decrypt(manual)));
                    Object draft = store.loadDraft(alias);
                    Object signature = store.loadSignature(alias);
                    org.json.JSONObject messageTools = new org.json.JSONObject()
                            .put("draft", draft != null ? draft : org.json.JSONObject.NULL)
                            .put("signature", signature != null ? signature : org.json.JSONObject.NULL);
                    org.json.JSONArray jobs = new org.json.JSONArray();
                    for (String id : store.findJobIdsForAccount(alias)) jobs.put(store.loadJob(id));
                    messageTools.put("jobs", jobs);
                    org.json.JSONObject important = new org.json.JSONObject();
                    String prefix = "important_" + alias.toLowerCase(Locale.ROOT) + "|";
                    for (java.util.Map.Entry<String, ?> entry : store.messagePrefs.getAll().entrySet()) {
                        if (entry.getKey().startsWith(prefix) && Boolean.TRUE.equals(entry.getValue()))
                            important.put(entry.getKey().substring(prefix.length()), true);
                    }
                    messageTools.put("important", important);
                    // Each account's draft, signature, jobs and important set go through
                    // validateMessageTools before the account is added.
                    app.ui.MailAppUtils.validateMessageTools(messageTools);
                    accountJson.put("message_tools", messageTools);
                    accounts.put(accountJson);
                    org.json.JSONArray blockedContacts = new org.json.JSONArray();
                    for (String sender : store.listBlockedContacts(alias)) blockedContacts.put(sender);
                    // Blocked senders are grouped in one object keyed by account address.
                    blocked.put(alias, blockedContacts);
                }
                org.json.JSONArray unified = new org.json.JSONArray();
                for (String email : store.listUnifiedAccounts()) unified.put(email);
                aliasList.put("accounts", accounts).put("blocked", blocked).put("unified", unified).put("active", store.messagePrefs.getString("active_account", ""));
                // Kept as a byte array so the finally block can zero it once the archive is
                // written.
                aliasBytes = aliasList.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
            }
            String wallpaperUri = prefs.getString("wallpaper", null);
            byte[] wallpaperBytes = null;
            // The wallpaper needs bit 4 and a stored Uri. A null stream throws instead of silently
            // omitting the image, and reads are capped at 20 MiB.
            if ((selected & 4) != 0 && wallpaperUri != null) {
                try (java.io.InputStream input = context.getContentResolver().openInputStream(android.net.Uri.parse(wallpaperUri))) {
                    if (input == null) throw new java.io.IOException("Sfondo non disponibile");
                    wallpaperBytes = app.ui.MailAppUtils.readLimitedBytes(input, 20 * 1024 * 1024);
                }
            }
            // zip is declared outside the try so that the finally block can zero it.
            byte[] zip = null;
            try {
                {
                    java.io.ByteArrayOutputStream zipBytes = new java.io.ByteArrayOutputStream();
                    // settings.json is always written first; accounts, wallpaper, engine and home
                    // icon follow only when their data exists. The icon needs bit 8 and an
                    // existing file, and it is read straight into the archive with a 2 MiB limit.
                    try (java.util.zip.ZipOutputStream zipOut = new java.util.zip.ZipOutputStream(zipBytes)) {
                        app.ui.MailAppUtils.writeZipEntry(zipOut, "settings.json", settings.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                        if (aliasBytes != null)
                            app.ui.MailAppUtils.writeZipEntry(zipOut, "accounts.json", aliasBytes);
                        if (wallpaperBytes != null)
                            app.ui.MailAppUtils.writeZipEntry(zipOut, "wallpaper.image", wallpaperBytes);
                        if (engineBytes != null)
                            app.ui.MailAppUtils.writeZipEntry(zipOut, "translation-engine.so", engineBytes);
                        java.io.File homeIcon = new java.io.File(context.getFilesDir(), "gurumail-home-icon.png");
                        if ((selected & 8) != 0 && homeIcon.isFile()) {
                            try (java.io.InputStream input = new java.io.FileInputStream(homeIcon)) {
                                app.ui.MailAppUtils.writeZipEntry(zipOut, "home-icon.image", app.ui.MailAppUtils.readLimitedBytes(input, 2 * 1024 * 1024));
                            }
                        }
                    }
                    // toByteArray runs only after the ZipOutputStream has closed, because closing
                    // writes the archive's final directory; reading earlier would give an
                    // incomplete zip.
                    zip = zipBytes.toByteArray();
                }
                // The 64 MiB cap applies to the unencrypted archive and is checked before the
                // destination is opened in "w" mode, so an oversized backup leaves the target file
                // untouched.
                if (zip.length > 64 * 1024 * 1024) throw new java.io.IOException("Backup troppo grande");
                byte[] encrypted = app.ui.MailAppUtils.encryptBackup(zip, pwd);
                // The encrypted bytes are wrapped in an outer zip with the single entry
                // backup.enc.
                try (java.io.OutputStream output = context.getContentResolver().openOutputStream(selectedUri, "w")) {
                    if (output == null) throw new java.io.IOException("File di destinazione non disponibile");
                    try (java.util.zip.ZipOutputStream zipOut = new java.util.zip.ZipOutputStream(output)) {
                        app.ui.MailAppUtils.writeZipEntry(zipOut, "backup.enc", encrypted);
                    }
                }
                // Returning here keeps the restore call below for the non-export case only.
                return;
            } finally {
                // Whether the write succeeds or throws, the account, archive and engine buffers
                // are overwritten with zeros.
                if (aliasBytes != null) java.util.Arrays.fill(aliasBytes, (byte) 0);
                if (zip != null) java.util.Arrays.fill(zip, (byte) 0);
                if (engineBytes != null) java.util.Arrays.fill(engineBytes, (byte) 0);
            }
        }
        java.util.ArrayList<String> restoredLanguages;
        restoredLanguages = app.ui.MailAppUtils.restoreBackup(context, selectedUri, prefKeys, pwd);
        output[0] = restoredLanguages;
    }
}
