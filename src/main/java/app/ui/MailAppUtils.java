package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.util.Base64;

import com.rallavia.gurumail.MailNotificationReceiver;
import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;
import com.rallavia.gurumail.UpdateApkProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.mail.MessagingException;

import app.mail.worker.AccountsCallback;
import app.mail.worker.MailSyncTask;
import mail.work.MailAccountCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Static helpers: notifications, backoff, translation targets, stickers, images, backup, zip, update check. */
public final class MailAppUtils {
    // 15 languages: the language pickers (TranslationSettingsClickListener, TranslationClickListener) label exactly 15
    public static final String[] SUPPORTED_LANGUAGES = {"ar", "de", "en", "es", "fr", "hi", "it", "ja", "ko", "nl", "pl", "pt", "ru", "tr", "zh"};
    public static final String[] translationLanguages = SUPPORTED_LANGUAGES;
    public static final String[] LABELS = new String[SUPPORTED_LANGUAGES.length];
    public static volatile boolean updateChecking;
    public static volatile int checkCount;
    // account -> {failures, retry-not-before millis}
    public static final ConcurrentHashMap<String, long[]> backoff = new ConcurrentHashMap<>();

    static {
        for (int i = 0; i < SUPPORTED_LANGUAGES.length; i++) LABELS[i] = languageLabel(SUPPORTED_LANGUAGES[i], Locale.ITALIAN);
    }

    // ------------------------------------------------------------ text

    public static String toLowerOrEmpty(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }

    public static String normalizeFolder(String folder) {
        return folder == null ? "" : folder.trim().toLowerCase(Locale.ROOT);
    }

    /** Key of a contact's history in a mailbox scope. */
    public static String cacheKey(String contact, String scope) {
        return toLowerOrEmpty(contact == null ? null : contact.trim()) + "\n" + (scope == null ? "" : scope);
    }

    public static String appendSignature(String contact, String scope) {
        return cacheKey(contact, scope);
    }

    public static String languageLabel(String code, Locale locale) {
        String name = Locale.forLanguageTag(code).getDisplayLanguage(locale == null ? Locale.getDefault() : locale);
        if (name == null || name.isEmpty() || name.equals(code)) return code;
        return name.substring(0, 1).toUpperCase(locale == null ? Locale.ROOT : locale) + name.substring(1);
    }

    /** HTML (with data: images) or plain text as a SpannableString. */
    public static SpannableString htmlToSpannable(MainActivity activity, String body, String html) {
        if (html == null || html.trim().isEmpty()) return new SpannableString(body == null ? "" : body);
        CharSequence spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT, new DataUriImageGetter(activity), null);
        int end = spanned.length();
        while (end > 0 && Character.isWhitespace(spanned.charAt(end - 1))) end--;
        return new SpannableString(spanned.subSequence(0, end));
    }

    public static SpannableString renderBody(MainActivity activity, String body, String html) {
        return htmlToSpannable(activity, body, html);
    }

    public static final class DataUriImageGetter implements Html.ImageGetter {
        public final MainActivity activity;

        public DataUriImageGetter(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public Drawable getDrawable(String source) {
            try {
                return decodeDataUriDrawable(activity, source);
            } catch (RuntimeException | OutOfMemoryError e) {
                return null;
            }
        }
    }

    // ------------------------------------------------------------ images and stickers

    public static Bitmap decodeDataUri(String dataUri, int maxSide) {
        if (dataUri == null || !dataUri.startsWith("data:image/")) return null;
        int comma = dataUri.indexOf(',');
        if (comma < 0 || !dataUri.substring(0, comma).endsWith(";base64")) return null;
        byte[] bytes = Base64.decode(dataUri.substring(comma + 1), Base64.DEFAULT);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (maxSide > 0 && (bounds.outWidth / options.inSampleSize > maxSide * 2 || bounds.outHeight / options.inSampleSize > maxSide * 2))
            options.inSampleSize *= 2;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    public static BitmapDrawable decodeDrawable(MainActivity activity, String dataUri) {
        Bitmap bitmap = decodeDataUri(dataUri, 1024);
        if (bitmap == null) return null;
        BitmapDrawable drawable = activity == null ? new BitmapDrawable(null, bitmap) : new BitmapDrawable(activity.getResources(), bitmap);
        drawable.setBounds(0, 0, Math.max(1, bitmap.getWidth()), Math.max(1, bitmap.getHeight()));
        return drawable;
    }

    public static Drawable decodeDataUriDrawable(MainActivity activity, String dataUri) {
        return decodeDrawable(activity, dataUri);
    }

    public static BitmapDrawable loadStickerDrawable(int size, MainActivity activity, String dataUri) {
        Bitmap bitmap = decodeDataUri(dataUri, size);
        if (bitmap == null) return null;
        float scale = Math.min(1f, size / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f)
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        return new BitmapDrawable(activity.getResources(), bitmap);
    }

    /** Reads an image, shrinks it to maxSide and returns it as a PNG/JPEG data URI. */
    public static String encodeImage(ContentResolver resolver, Uri uri, int maxSide, boolean png) throws IOException {
        byte[] bytes;
        try (InputStream input = resolver.openInputStream(uri)) {
            if (input == null) throw new IOException("Immagine non disponibile");
            bytes = readLimitedBytes(input, 20 * 1024 * 1024);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("Formato immagine non supportato");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / options.inSampleSize > maxSide * 2 || bounds.outHeight / options.inSampleSize > maxSide * 2) options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) throw new IOException("Formato immagine non supportato");
        float scale = Math.min(1f, maxSide / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f)
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 88, out);
        return (png ? "data:image/png;base64," : "data:image/jpeg;base64,") + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String encodeImage(ContentResolver resolver, Uri uri) throws IOException {
        return encodeImage(resolver, uri, 1024, false);
    }

    public static String importSticker(ContentResolver resolver, Uri uri) throws IOException {
        return encodeImage(resolver, uri, 512, true);
    }

    public static JSONArray loadStickerLibrary(SharedPreferences prefs) {
        try {
            return new JSONArray(prefs.getString("stickers", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static void saveStickerLibrary(SharedPreferences prefs, JSONArray library) {
        if (!prefs.edit().putString("stickers", library.toString()).commit()) throw new IllegalStateException("Sticker storage failed");
    }

    public static void addSticker(SharedPreferences prefs, String name, String dataUri) throws JSONException {
        JSONArray library = loadStickerLibrary(prefs);
        if (library.length() >= 300) throw new IllegalStateException("Too many stickers");
        library.put(new JSONObject().put("id", UUID.randomUUID().toString()).put("name", name.trim()).put("image", dataUri)
                .put("favorite", false).put("used", 0L).put("created", System.currentTimeMillis()));
        saveStickerLibrary(prefs, library);
    }

    public static void renameSticker(SharedPreferences prefs, String id, String name) throws JSONException {
        if (name == null || name.trim().isEmpty()) throw new IllegalArgumentException("name");
        JSONArray library = loadStickerLibrary(prefs);
        for (int i = 0; i < library.length(); i++)
            if (id.equals(library.getJSONObject(i).optString("id"))) library.getJSONObject(i).put("name", name.trim());
        saveStickerLibrary(prefs, library);
    }

    /** Re-encodes a signature/sticker data URI image at no more than 512 px (PNG), or returns it unchanged. */
    public static String shrinkDataUri(String dataUri) {
        Bitmap bitmap = decodeDataUri(dataUri, 512);
        if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= 512) return dataUri;
        float scale = 512f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        String shrunk = "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        return shrunk.length() < dataUri.length() ? shrunk : dataUri;
    }

    public static boolean isValidApiKey(String key) {
        return key != null && key.matches("[A-Za-z0-9_\\-]{20,128}");
    }

    /** The model's outputs of an Interactions API answer ("outputs": [{"type": "text"|"audio", …}]), in order. */
    public static ArrayList<Object> extractModelOutputs(JSONObject interaction) {
        ArrayList<Object> result = new ArrayList<>();
        JSONArray outputs = interaction == null ? null : interaction.optJSONArray("outputs");
        if (outputs != null)
            for (int i = 0; i < outputs.length(); i++) {
                JSONObject output = outputs.optJSONObject(i);
                if (output != null) result.add(output);
            }
        return result;
    }

    public static boolean isValidModelName(String model) {
        return model != null && model.matches("[A-Za-z0-9._\\-]{1,80}");
    }

    // ------------------------------------------------------------ translation targets

    public static List<String> loadTranslationTargets(SharedPreferences prefs, boolean outgoing) {
        ArrayList<String> result = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(outgoing ? "translation_outgoing_targets" : "translation_targets", "[]"));
            for (int i = 0; i < array.length(); i++) {
                String code = array.optString(i);
                if (Arrays.asList(SUPPORTED_LANGUAGES).contains(code) && !result.contains(code)) result.add(code);
            }
        } catch (JSONException ignored) {
        }
        return result;
    }

    public static void saveTranslationTargets(SharedPreferences prefs, boolean outgoing, Collection languages) {
        JSONArray array = new JSONArray();
        for (Object code : languages) if (Arrays.asList(SUPPORTED_LANGUAGES).contains(code)) array.put(code);
        SharedPreferences.Editor editor = prefs.edit().putString(outgoing ? "translation_outgoing_targets" : "translation_targets", array.toString());
        if (!outgoing) editor.putBoolean("translation_always", array.length() > 0);
        editor.apply();
    }

    public static void saveTranslationLanguages(SharedPreferences prefs, boolean outgoing, Collection languages) {
        saveTranslationTargets(prefs, outgoing, languages);
    }

    // ------------------------------------------------------------ connections and backoff

    public static boolean isConnectionFailure(Exception error) {
        for (Throwable t = error; t != null; t = t.getCause() != t ? t.getCause() : null) {
            if (t instanceof SocketException || t instanceof SocketTimeoutException || t instanceof UnknownHostException
                    || t instanceof javax.mail.StoreClosedException || t instanceof javax.mail.FolderClosedException
                    || t instanceof com.sun.mail.util.MailConnectException) return true;
            if (t instanceof MessagingException && ((MessagingException) t).getNextException() instanceof IOException) return true;
            if (t.getCause() == null && t instanceof MessagingException && ((MessagingException) t).getNextException() != null) {
                t = ((MessagingException) t).getNextException();
                if (t instanceof IOException) return true;
            }
        }
        return false;
    }

    public static void applyBackoff(String account) {
        if (account == null) return;
        long[] state = backoff.computeIfAbsent(account.trim().toLowerCase(Locale.ROOT), k -> new long[2]);
        synchronized (state) {
            state[0] = Math.min(state[0] + 1, 6);
            state[1] = System.currentTimeMillis() + (30_000L << (state[0] - 1));
        }
    }

    public static void applyBackoffOnError(String account, Exception error) {
        if (error instanceof LoginRejectedException || isConnectionFailure(error)) applyBackoff(account);
    }

    public static void resetBackoff(String account) {
        if (account != null) backoff.remove(account.trim().toLowerCase(Locale.ROOT));
    }

    public static void clearBackoff(String account) {
        resetBackoff(account);
    }

    /** True while a background check of the account should wait after failures. */
    public static boolean isBackedOff(String account) {
        long[] state = account == null ? null : backoff.get(account.trim().toLowerCase(Locale.ROOT));
        return state != null && state[1] > System.currentTimeMillis();
    }

    public static void resetConnection(String account) {
        AttachmentWriter.resetConnection(account);
        resetBackoff(account);
    }

    /** Polls the accounts (at most three at once) and hands each result to the consumer in order. */
    public static void processConcurrently(List accounts, AccountsCallback callback, MailSyncTask consumer, MailWatchIdleCheck proceed) throws Exception {
        if (accounts.isEmpty()) return;
        ExecutorService executor = Executors.newFixedThreadPool(Math.min(3, accounts.size()));
        try {
            ArrayList<Future> futures = new ArrayList<>();
            for (Object account : accounts) {
                if (isBackedOff((String) account)) continue;
                futures.add(executor.submit(new MailAccountCache(proceed, callback, account, 1)));
            }
            for (Future future : futures) {
                Object result = future.get();
                if (result != null) consumer.processResult(result);
            }
        } finally {
            executor.shutdownNow();
        }
    }

    // ------------------------------------------------------------ notifications

    public static void createNotificationChannels(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null || Build.VERSION.SDK_INT < 26) return;
        NotificationChannel details = new NotificationChannel("mail_details_v1", "GuruMail \u00b7 Email", NotificationManager.IMPORTANCE_DEFAULT);
        NotificationChannel silent = new NotificationChannel("mail_details_silent_v1", "GuruMail \u00b7 Email senza suono", NotificationManager.IMPORTANCE_DEFAULT);
        silent.setSound(null, null);
        silent.enableVibration(false);
        manager.createNotificationChannel(details);
        manager.createNotificationChannel(silent);
    }

    public static String notificationKey(FilterContext item) {
        MailMessage message = item.message;
        return item.account.toLowerCase(Locale.ROOT) + "\n" + message.folder + "\n" + message.uidValidity + "\n" + message.uid;
    }

    public static FilterContext loadMailNotification(Context context, String key) {
        String value = context.getSharedPreferences("mail_notification_items", 0).getString(key, null);
        if (value == null) return null;
        try {
            JSONObject json = new JSONObject(value);
            MailMessage message = new MailMessage();
            message.folder = json.getString("folder");
            message.sourceBox = json.optString("box", message.folder);
            message.uid = json.getLong("uid");
            message.uidValidity = json.getLong("validity");
            message.from = json.optString("from");
            message.address = json.optString("address");
            message.subject = json.optString("subject");
            message.preview = json.optString("preview");
            message.date = json.optString("date");
            message.messageId = json.optString("messageId", null);
            message.unread = true;
            return new FilterContext(json.getString("account"), message);
        } catch (JSONException e) {
            context.getSharedPreferences("mail_notification_items", 0).edit().remove(key).apply();
            return null;
        }
    }

    public static void clearMailNotification(Context context, String key) {
        context.getSharedPreferences("mail_notification_items", 0).edit().remove(key).commit();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) manager.cancel(key, 1103);
    }

    public static void cancelMessageNotification(Context context, String key) {
        clearMailNotification(context, key);
    }

    /** Removes the stored message notifications: all (null), or one key / one account's. */
    public static void removeMailNotifications(Context context, String keyOrAccount) {
        SharedPreferences prefs = context.getSharedPreferences("mail_notification_items", 0);
        for (String key : new ArrayList<>(prefs.getAll().keySet()))
            if (keyOrAccount == null || key.equals(keyOrAccount) || key.startsWith(keyOrAccount.toLowerCase(Locale.ROOT) + "\n"))
                clearMailNotification(context, key);
    }

    public static PendingIntent buildNotificationIntent(Context context, FilterContext item, String action, boolean openApp) {
        String key = notificationKey(item);
        int code = (key + "\n" + action).hashCode();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        if (openApp) {
            Intent intent = new Intent(context, MainActivity.class).setAction(action).putExtra("notification_key", key)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            return PendingIntent.getActivity(context, code, intent, flags);
        }
        Intent intent = new Intent(context, MailNotificationReceiver.class).setAction(action).putExtra("notification_key", key);
        return PendingIntent.getBroadcast(context, code, intent, flags);
    }

    public static void showAuthRejectedNotification(Context context, String account) {
        if (Build.VERSION.SDK_INT >= 33 && context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) return;
        createNotificationChannels(context);
        Intent open = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new Notification.Builder(context, "mail_details_silent_v1")
                .setSmallIcon(R.drawable.ic_mail_notification)
                .setContentTitle("GuruMail \u00b7 accesso rifiutato")
                .setContentText(account + ": il server ha rifiutato le credenziali. Accedi di nuovo.")
                .setStyle(new Notification.BigTextStyle().bigText(account + ": il server ha rifiutato le credenziali. Accedi di nuovo all\u2019account."))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, ("auth\n" + account).hashCode(), open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) manager.notify("auth:" + account.toLowerCase(Locale.ROOT), 1104, notification);
    }

    // ------------------------------------------------------------ streams and zip

    public static byte[] readLimitedBytes(InputStream input, int limit) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = input.read(buffer)) != -1; ) {
            if (output.size() + read > limit) throw new IOException("File troppo grande");
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }

    public static byte[] readLimitedResponse(InputStream input, int limit) throws IOException {
        return readLimitedBytes(input, limit);
    }

    public static void writeZipEntry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    // ------------------------------------------------------------ backup

    public static SecretKeySpec backupKey(String password, byte[] salt, int iterations) throws IOException, java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.KeyStoreException, java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException, java.security.UnrecoverableKeyException, java.security.cert.CertificateException, java.security.spec.InvalidKeySpecException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException, JSONException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, 256);
        try {
            return new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded(), "AES");
        } finally {
            spec.clearPassword();
        }
    }

    /** Layout: "GM03", 4-byte big-endian PBKDF2 iteration count, 16-byte salt, 12-byte IV, AES-GCM ciphertext. */
    public static byte[] encryptBackup(byte[] plain, String password) throws IOException, java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.KeyStoreException, java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException, java.security.UnrecoverableKeyException, java.security.cert.CertificateException, java.security.spec.InvalidKeySpecException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException, JSONException {
        byte[] salt = new byte[16], iv = new byte[12];
        SecureRandom random = new SecureRandom();
        random.nextBytes(salt);
        random.nextBytes(iv);
        int iterations = 600_000;
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, backupKey(password, salt, iterations), new GCMParameterSpec(128, iv));
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(new byte[]{'G', 'M', '0', '3', (byte) (iterations >>> 24), (byte) (iterations >>> 16), (byte) (iterations >>> 8), (byte) iterations});
        output.write(salt);
        output.write(iv);
        output.write(cipher.doFinal(plain));
        return output.toByteArray();
    }

    public static byte[] decryptBackup(byte[] value, String password) throws IOException, java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.KeyStoreException, java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException, java.security.UnrecoverableKeyException, java.security.cert.CertificateException, java.security.spec.InvalidKeySpecException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException, JSONException {
        if (password == null || value.length < 53 || value[0] != 'G' || value[1] != 'M' || value[2] != '0' || value[3] != '3')
            throw new IOException("Backup cifrato non valido");
        int iterations = ((value[4] & 255) << 24) | ((value[5] & 255) << 16) | ((value[6] & 255) << 8) | (value[7] & 255);
        if (iterations < 100_000 || iterations > 2_000_000) throw new IOException("Parametri del backup non validi");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, backupKey(password, Arrays.copyOfRange(value, 8, 24), iterations), new GCMParameterSpec(128, Arrays.copyOfRange(value, 24, 36)));
        try {
            return cipher.doFinal(value, 36, value.length - 36);
        } catch (javax.crypto.AEADBadTagException e) {
            throw new IOException("Password errata o backup danneggiato");
        }
    }

    public static HashMap<String, byte[]> readZip(InputStream input, int limit) throws IOException {
        HashMap<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(input)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.isDirectory() || entries.containsKey(entry.getName()) || entries.size() > 8) throw new IOException("Backup non valido");
                entries.put(entry.getName(), readLimitedBytes(zip, limit));
                zip.closeEntry();
            }
        }
        return entries;
    }

    public static JSONArray validateQuickReplies(JSONArray replies) throws JSONException {
        if (replies.length() > 50) throw new JSONException("Too many quick replies");
        JSONArray result = new JSONArray();
        for (int i = 0; i < replies.length(); i++) {
            JSONObject reply = replies.getJSONObject(i);
            if (reply.optString("title").length() > 200 || reply.optString("body").length() > 20000 || reply.optString("html").length() > 100000)
                throw new JSONException("Quick reply too long");
            result.put(new JSONObject().put("title", reply.optString("title")).put("body", reply.optString("body")).put("html", reply.optString("html")));
        }
        return result;
    }

    public static void validateGeminiSettings(JSONObject settings) throws JSONException {
        for (String key : new String[]{"text_model", "speech_model"}) {
            String model = settings.optString(key);
            if (!model.isEmpty() && !isValidModelName(model)) throw new JSONException("Invalid model");
        }
        if (settings.optString("api_key").length() > 200) throw new JSONException("Invalid key");
    }

    public static void validateMessageTools(JSONObject tools) throws JSONException {
        if (tools.toString().length() > 2 * 1024 * 1024) throw new JSONException("Message tools too large");
        JSONArray jobs = tools.optJSONArray("jobs");
        if (jobs != null && jobs.length() > 200) throw new JSONException("Too many jobs");
        JSONObject important = tools.optJSONObject("important");
        if (important != null && important.length() > 10000) throw new JSONException("Too many entries");
    }

    /** Restores a backup written by BackupExportTask; returns the translation models to offer for download. */
    public static ArrayList<String> restoreBackup(Context context, Uri uri, String[] themeKeys, String password) throws IOException, java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.KeyStoreException, java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException, java.security.UnrecoverableKeyException, java.security.cert.CertificateException, java.security.spec.InvalidKeySpecException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException, JSONException {
        HashMap<String, byte[]> outer;
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            if (input == null) throw new IOException("Backup non disponibile");
            outer = readZip(input, 100 * 1024 * 1024);
        }
        byte[] encrypted = outer.get("backup.enc");
        if (encrypted == null || outer.size() != 1) throw new IOException("Backup non valido");
        byte[] zip = decryptBackup(encrypted, password);
        HashMap<String, byte[]> files = readZip(new java.io.ByteArrayInputStream(zip), 64 * 1024 * 1024);
        Arrays.fill(zip, (byte) 0);
        byte[] settingsBytes = files.get("settings.json");
        if (settingsBytes == null) throw new IOException("Backup non valido");
        JSONObject settings = new JSONObject(new String(settingsBytes, StandardCharsets.UTF_8));
        int included = settings.optInt("included", 0);
        SharedPreferences prefs = context.getSharedPreferences("appearance", 0);
        SharedPreferences.Editor editor = prefs.edit();
        JSONObject colors = settings.optJSONObject("colors");
        for (String key : themeKeys) {
            editor.remove("color_" + key);
            if (colors != null && colors.has(key)) editor.putInt("color_" + key, colors.getInt(key));
        }
        JSONObject tools = settings.optJSONObject("message_tools");
        if (tools != null) editor.putInt("swipe_left", tools.optInt("left", 0)).putInt("swipe_right", tools.optInt("right", 0));
        String language = settings.optString("language", "auto");
        if (Arrays.asList(MainActivity.languageCodes).contains(language)) editor.putString("language", language);
        editor.putBoolean("contact_avatars", settings.optBoolean("contact_avatars", false))
                .putBoolean("outlines_enabled", settings.optBoolean("outlines_enabled", false))
                .putInt("outline_width_dp", Math.max(1, Math.min(8, settings.optInt("outline_width_dp", 2))))
                .putBoolean("dark_mode", settings.optBoolean("dark_mode", false))
                .putString("font_family", settings.optString("font_family", "sans-serif"))
                .putBoolean("text_bold", settings.optBoolean("text_bold", false))
                .putBoolean("text_italic", settings.optBoolean("text_italic", false))
                .putString("quick_replies", validateQuickReplies(settings.optJSONArray("quick_replies") == null ? new JSONArray() : settings.getJSONArray("quick_replies")).toString());
        if ((included & 2) != 0 && settings.optJSONArray("stickers") != null) editor.putString("stickers", settings.getJSONArray("stickers").toString());
        String target = settings.optString("translation_target", "it");
        editor.putString("translation_target", Arrays.asList(SUPPORTED_LANGUAGES).contains(target) ? target : "it");
        editor.putString("translation_targets", filterLanguages(settings.optJSONArray("translation_targets")).toString())
                .putString("translation_outgoing_targets", filterLanguages(settings.optJSONArray("translation_outgoing_targets")).toString())
                .putBoolean("translation_always", settings.optBoolean("translation_always", false));
        if ((included & 0x100) != 0 && settings.optJSONObject("gemini") != null) {
            JSONObject gemini = settings.getJSONObject("gemini");
            validateGeminiSettings(gemini);
            editor.putBoolean("gemini_enabled", gemini.optBoolean("enabled", false))
                    .putString("gemini_text_model", gemini.optString("text_model", "gemini-3.8-flash"))
                    .putString("gemini_speech_model", gemini.optString("speech_model", "gemini-3.8-flash-lite-tts"));
            new MailStore(context).saveGeminiKey(gemini.optString("api_key", ""));
        }
        File filesDir = context.getFilesDir();
        byte[] wallpaper = files.get("wallpaper.image");
        if ((included & 4) != 0 && wallpaper != null) {
            File file = new File(filesDir, "gurumail-wallpaper.image");
            writeFile(file, wallpaper);
            editor.putString("wallpaper", Uri.fromFile(file).toString())
                    .putFloat("wallpaper_focus_x", (float) settings.optDouble("wallpaper_focus_x", 0.5))
                    .putFloat("wallpaper_focus_y", (float) settings.optDouble("wallpaper_focus_y", 0.5))
                    .putFloat("wallpaper_zoom", (float) settings.optDouble("wallpaper_zoom", 1.0));
        }
        byte[] icon = files.get("home-icon.image");
        if ((included & 8) != 0 && icon != null) writeFile(new File(filesDir, "gurumail-home-icon.png"), icon);
        if (!editor.commit()) throw new IOException("Impostazioni non salvate");
        SharedPreferences.Editor sounds = context.getSharedPreferences("notification_settings", 0).edit();
        JSONObject soundJson = settings.optJSONObject("sounds");
        if (soundJson != null)
            for (String key : new String[]{"sound_received", "sound_sent", "sound_failed"}) sounds.putBoolean(key, soundJson.optBoolean(key, true));
        JSONObject choices = settings.optJSONObject("notification_choices");
        if (choices != null)
            for (Iterator<String> it = choices.keys(); it.hasNext(); ) {
                String key = it.next();
                if (key.startsWith("notifications_off_") || key.startsWith("notifications_folder_off_")) sounds.putBoolean(key, choices.optBoolean(key));
            }
        sounds.apply();
        byte[] accountBytes = files.get("accounts.json");
        if ((included & 1) != 0 && accountBytes != null) {
            restoreAccounts(context, new JSONObject(new String(accountBytes, StandardCharsets.UTF_8)));
            Arrays.fill(accountBytes, (byte) 0);
            JSONObject session = settings.optJSONObject("session");
            if ((included & 0x20) != 0 && session != null)
                context.getSharedPreferences("mailbox_session", 0).edit().putString("account", session.optString("account"))
                        .putString("box", session.optString("box", "INBOX")).putBoolean("unified", session.optBoolean("unified")).apply();
            JSONObject recipients = settings.optJSONObject("recipient_history");
            if ((included & 0x40) != 0 && recipients != null) {
                SharedPreferences.Editor history = context.getSharedPreferences("recipient_history", 0).edit();
                for (Iterator<String> it = recipients.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (key.startsWith("recipients_")) history.putString(key, recipients.getString(key));
                }
                history.apply();
            }
        }
        ArrayList<String> models = new ArrayList<>();
        JSONArray modelCodes = settings.optJSONArray("translation_models");
        if ((included & 0x80) != 0 && modelCodes != null)
            for (int i = 0; i < modelCodes.length(); i++) {
                String code = modelCodes.optString(i);
                if (Arrays.asList(SUPPORTED_LANGUAGES).contains(code) && !"en".equals(code) && !models.contains(code)) models.add(code);
            }
        byte[] engine = files.get("translation-engine.so");
        String abi = settings.optString("translation_engine_abi", "");
        if ((included & 0x80) != 0 && engine != null && abi.equals(TranslationEngine.resolveAbi(context))) {
            String digest = TranslationEngine.toHex(java.security.MessageDigest.getInstance("SHA-256").digest(engine));
            if (digest.equals(settings.optString("translation_engine_sha256")) && digest.equals(TranslationEngine.getLibrarySha256(context, abi)))
                writeFile(new File(context.getDir("translation-engine", 0), "libtranslate_jni.so"), engine);
        }
        return models;
    }

    public static JSONArray filterLanguages(JSONArray codes) {
        JSONArray result = new JSONArray();
        if (codes != null)
            for (int i = 0; i < codes.length(); i++)
                if (Arrays.asList(SUPPORTED_LANGUAGES).contains(codes.optString(i))) result.put(codes.optString(i));
        return result;
    }

    public static void writeFile(File file, byte[] data) throws IOException {
        File partial = new File(file.getParentFile(), file.getName() + ".part");
        try (OutputStream output = new FileOutputStream(partial)) {
            output.write(data);
        }
        if (!partial.renameTo(file)) throw new IOException("File non salvato");
    }

    public static void restoreAccounts(Context context, JSONObject list) throws IOException, java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.KeyStoreException, java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException, java.security.UnrecoverableKeyException, java.security.cert.CertificateException, java.security.spec.InvalidKeySpecException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException, JSONException {
        MailStore store = new MailStore(context);
        JSONArray accounts = list.optJSONArray("accounts");
        if (accounts == null) return;
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            String address = account.getString("address").trim().toLowerCase(Locale.ROOT);
            if (!android.util.Patterns.EMAIL_ADDRESS.matcher(address).matches()) throw new IOException("Account non valido nel backup");
            JSONObject oauth = account.optJSONObject("oauth");
            if (oauth != null) {
                OAuthToken token = OAuthToken.fromJson(oauth);
                store.saveOAuthToken(address, token);
                store.saveAccount(address, token.accessToken);
            } else {
                store.saveAccount(address, account.getString("password"));
            }
            JSONObject manual = account.optJSONObject("manual");
            if (manual != null) {
                store.messagePrefs.edit().putString("manual_" + address, store.encrypt(manual.toString())).apply();
                AttachmentWriter.registerManualConfig(address, new ServerSettings("Manuale", manual.getString("imap"), manual.getInt("imapPort"),
                        manual.getString("smtp"), manual.getInt("smtpPort"), manual.getBoolean("startTls"), false, manual.optString("imapLogin", null),
                        manual.optString("smtpLogin", null), manual.optString("smtpSecret", null), manual.optBoolean("imapStartTls", false)));
            }
            JSONObject routing = account.optJSONObject("routing");
            if (routing != null && routing.optJSONArray("folders") != null && routing.optJSONArray("rules") != null) {
                com.rallavia.gurumail.SortingRules.validateRouting(routing);
                store.saveRoutingRules(address, routing);
            }
            JSONObject tools = account.optJSONObject("message_tools");
            if (tools != null) {
                validateMessageTools(tools);
                if (tools.optJSONObject("draft") != null) store.saveDraft(address, tools.getJSONObject("draft"));
                if (tools.optJSONObject("signature") != null) store.saveSignature(address, tools.getJSONObject("signature"));
                JSONArray jobs = tools.optJSONArray("jobs");
                if (jobs != null)
                    for (int j = 0; j < jobs.length(); j++) {
                        JSONObject job = jobs.optJSONObject(j);
                        if (job != null && job.length() > 0) store.enqueueJob(address, job);
                    }
                JSONObject important = tools.optJSONObject("important");
                if (important != null) {
                    SharedPreferences.Editor editor = store.messagePrefs.edit();
                    for (Iterator<String> it = important.keys(); it.hasNext(); )
                        editor.putBoolean("important_" + address + "|" + it.next(), true);
                    editor.apply();
                }
            }
        }
        JSONObject blocked = list.optJSONObject("blocked");
        if (blocked != null) {
            SharedPreferences.Editor editor = store.messagePrefs.edit();
            for (Iterator<String> it = blocked.keys(); it.hasNext(); ) {
                String account = it.next();
                JSONArray senders = blocked.getJSONArray(account);
                for (int j = 0; j < senders.length(); j++) editor.putBoolean(MailStore.blockedContactKey(account, senders.getString(j)), true);
            }
            editor.apply();
        }
        JSONArray unified = list.optJSONArray("unified");
        if (unified != null) {
            ArrayList<String> addresses = new ArrayList<>();
            for (int j = 0; j < unified.length(); j++) addresses.add(unified.getString(j).toLowerCase(Locale.ROOT));
            store.saveUnifiedAccounts(addresses);
        }
        String active = list.optString("active", "");
        if (!active.isEmpty()) store.setActiveAccount(active);
    }

    // ------------------------------------------------------------ update

    /** GET over https without redirects; the response must be 200. */
    public static HttpURLConnection openUpdateConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (!"https".equals(connection.getURL().getProtocol())) throw new IOException("https richiesto");
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setUseCaches(false);
        int status = connection.getResponseCode();
        if (status != 200) {
            connection.disconnect();
            throw new IOException("HTTP " + status);
        }
        return connection;
    }

    /** Automatic check at most once a day; the manual one (notify) always runs and reports "already updated". */
    public static void checkForUpdate(Activity activity, boolean notify) {
        long now = System.currentTimeMillis();
        long last = activity.getSharedPreferences("updates", 0).getLong("last_check", 0L);
        if (updateChecking || !notify && now - last < 24L * 60L * 60L * 1000L && now >= last) return;
        updateChecking = true;
        new Thread(new UpdateChecker(now, activity, notify), "GuruMail-update-check").start();
    }

    public static AlertDialog.Builder createDialogBuilder(Activity activity) {
        return activity instanceof MainActivity ? new ActivityAlertBuilder((MainActivity) activity, activity) : new AlertDialog.Builder(activity);
    }

    /** Opens the installer for the downloaded APK, or asks first for the unknown-sources permission. */
    public static void promptInstallUpdate(Activity activity) {
        if (!UpdateApkProvider.getApkFile(activity).isFile()) return;
        if (Build.VERSION.SDK_INT >= 26 && !activity.getPackageManager().canRequestPackageInstalls()) {
            createDialogBuilder(activity).setTitle("Installazione aggiornamento")
                    .setMessage("Consenti a GuruMail di installare app, poi torna qui per completare l\u2019aggiornamento.")
                    .setPositiveButton("Impostazioni", new DialogClickHandler(activity, 3))
                    .setNegativeButton("Più tardi", null).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(UpdateApkProvider.APK_URI, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            createDialogBuilder(activity).setMessage("Nessuna app disponibile per installare l\u2019aggiornamento.").setPositiveButton("OK", null).show();
        }
    }

    /** Markdown-like emphasis in pasted text: every match of regex is replaced by its group 1 set in the given style. */
    public static void applyBoldMatches(android.text.SpannableStringBuilder text, String regex, int style) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(regex).matcher(text);
        int shift = 0;
        java.util.ArrayList<int[]> found = new java.util.ArrayList<>();
        while (matcher.find()) found.add(new int[]{matcher.start(), matcher.end(), matcher.start(1), matcher.end(1)});
        for (int[] m : found) {
            int start = m[0] - shift, end = m[1] - shift;
            CharSequence inner = text.subSequence(m[2] - shift, m[3] - shift);
            text.replace(start, end, inner);
            text.setSpan(new android.text.style.StyleSpan(style), start, start + inner.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            shift += (end - start) - inner.length();
        }
    }
}
