/*
 * Persists the mail app's state in two private SharedPreferences files. "messages" holds accounts,
 * secrets, drafts, signatures, routing rules, jobs, queued mail operations and per-message bodies,
 * and "mail_index" holds cached folder and thread listings. Nearly every value goes through
 * encrypt and decrypt, which share one AES-GCM key from the Android Keystore that getSecretKey
 * memoizes in cachedKey. Bodies are written by cacheMessage to both the preferences and
 * memoryCache, and come back through loadMessageBody or refreshBody into applyBody. Read and
 * unread toggles live in pendingRead and pendingUnread, and applyNotificationState lays them over
 * cached headers. The constructor seeds OAuthTokens and AttachmentWriter with each saved account's
 * stored token and manual server settings.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Patterns;

import com.rallavia.gurumail.ReadReceipt;
import com.rallavia.gurumail.SortingRules;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MailStore {
        public final Context appContext;
        public final SharedPreferences messagePrefs;
        public final SharedPreferences indexPrefs;
        public final File cacheDir;
        /**
         * Holds decrypted body JSON strings keyed by keyOf hashes. Reads of its entries map happen
         * while holding the cache object's monitor, and cacheMessage and loadMessageBody fill it.
         */
        public final SizeLimitedCache memoryCache = new SizeLimitedCache (1);
        /**
         * Memoized by getSecretKey, so the keystore is consulted only until a key has been found
         * or generated once.
         */
        public volatile SecretKey cachedKey;
        // header hash -> time until which the message is shown as read / unread
        public final ConcurrentHashMap<String, Long> pendingRead = new ConcurrentHashMap<> ();
        /**
         * Both maps are written by markRead and markUnread, each of which clears the opposite map.
         * Expired entries are not swept on a timer; applyNotificationState removes them when it
         * next looks one up.
         */
        public final ConcurrentHashMap<String, Long> pendingUnread = new ConcurrentHashMap<> ();

        /**
         * Opens both preference files and then, for every address in saved_accounts, loads its
         * OAuth token and its manual server record. A failure while reading one account's manual
         * record only leaves that account without manual settings; the loop goes on with the next
         * account.
         */
        public MailStore (Context context) {
                appContext = context.getApplicationContext ();
                messagePrefs = context.getSharedPreferences ("messages", Context.MODE_PRIVATE);
                indexPrefs = context.getSharedPreferences ("mail_index", Context.MODE_PRIVATE);
                cacheDir = context.getCacheDir ();
                // The static context is set only while it is still null, so a context stored there
                // earlier is kept.
                if (OAuthTokens.appContext == null) OAuthTokens.appContext = appContext;
                for (String account : listAccountAddresses ()) {
                        OAuthToken token = loadOAuthToken (account);
                        // Tokens are cached under OAuthTokens.normalizeAccountKey, the same key
                        // saveOAuthToken uses, so both paths update one entry.
                        if (token != null) OAuthTokens.tokenCache.put (OAuthTokens.normalizeAccountKey (account), token);
                        ServerSettings config = null;
                        try {
                                if (account != null) {
                                        String encoded = messagePrefs.getString ("manual_" + account.toLowerCase (java.util.Locale.ROOT), null);
                                        if (encoded != null) {
                                                JSONObject value = new JSONObject (decrypt (encoded));
                                                // The field names match those written by
                                                // saveManualAccount. imapStartTls is read with
                                                // optBoolean defaulting to false, so a record
                                                // without that field still loads, while any other
                                                // missing field throws and is swallowed below.
                                                config = new ServerSettings ("Manuale", value.getString ("imap"), value.getInt ("imapPort"), value.getString ("smtp"), value.getInt ("smtpPort"), value.getBoolean ("startTls"), false, value.getString ("imapLogin"), value.getString ("smtpLogin"), value.getString ("smtpSecret"), value.optBoolean ("imapStartTls", false));
                                        }
                                }
                        } catch (Exception ignored) {
                        }
                        if (config != null) AttachmentWriter.registerManualConfig (account, config);
                }
        }

        /**
         * saved_accounts is a JSON array string, and "[]" is the default when it was never
         * written. A value that does not parse yields an empty list. A bad element stops the loop,
         * so only the entries read before it are returned.
         */
        public ArrayList<String> listAccountAddresses () {
                ArrayList<String> accounts = new ArrayList<> ();
                try {
                        JSONArray array = new JSONArray (messagePrefs.getString ("saved_accounts", "[]"));
                        for (int i = 0; i < array.length (); ++i) accounts.add (array.getString (i));
                } catch (Exception ignored) {
                }
                return accounts;
        }

        /**
         * Checks a backup's structure without writing anything. Missing or mistyped keys raise
         * JSONException, and bad content raises IllegalArgumentException. Account addresses are
         * trimmed and lowercased before every check. For example, "A@x" followed by " a@x" fails
         * as a duplicate, because both become "a@x".
         */
        public static void validateBackup (JSONObject backup) throws IOException, JSONException {
                JSONArray array = backup.getJSONArray ("accounts");
                JSONObject blocked = backup.getJSONObject ("blocked");
                HashSet accounts = new HashSet ();
                for (int i = 0; i < array.length (); ++i) {
                        JSONObject item = array.getJSONObject (i);
                        String address = item.getString ("address").trim ().toLowerCase (java.util.Locale.ROOT);
                        // The conditions short-circuit in order. An address enters the set only
                        // after it passes the email pattern, and a repeated address makes add
                        // return false. Every account also needs a non-empty password and its own
                        // list in the blocked object.
                        if (!Patterns.EMAIL_ADDRESS.matcher (address).matches () || !accounts.add (address) || item.getString ("password").isEmpty () || !blocked.has (address)) {
                                throw new IllegalArgumentException ("Account non valido nel backup");
                        }
                        JSONArray contacts = blocked.getJSONArray (address);
                        for (int j = 0; j < contacts.length (); ++j) {
                                // Blocked contacts are checked as they stand, with no trimming or
                                // lowercasing, so one with surrounding spaces fails the pattern.
                                if (!Patterns.EMAIL_ADDRESS.matcher (contacts.getString (j)).matches ()) {
                                        throw new IllegalArgumentException ("Contatto bloccato non valido nel backup");
                                }
                        }
                        // optJSONObject passes null when message_tools is absent.
                        MailAppUtils.validateMessageTools (item.optJSONObject ("message_tools"));
                        if (item.has ("routing")) SortingRules.validateRouting (item.getJSONObject ("routing"));
                        if (item.has ("manual")) {
                                JSONObject manual = item.getJSONObject ("manual");
                                // These getters run only so that a missing or mistyped
                                // manual-server field throws JSONException, and their values are
                                // discarded. imapStartTls is not required here, which matches the
                                // optBoolean read in the constructor.
                                manual.getString ("imap");
                                manual.getInt ("imapPort");
                                manual.getString ("smtp");
                                manual.getInt ("smtpPort");
                                manual.getBoolean ("startTls");
                                manual.getString ("imapLogin");
                                manual.getString ("smtpLogin");
                                manual.getString ("smtpSecret");
                        }
                }
                // An absent or empty active account passes. Otherwise it is lowercased, without
                // trimming, and must be one of the backup's accounts.
                String active = backup.optString ("active", "").toLowerCase (java.util.Locale.ROOT);
                if (!active.isEmpty () && !accounts.contains (active)) {
                        throw new IllegalArgumentException ("Account attivo non valido nel backup");
                }
                if (backup.has ("unified")) {
                        JSONArray unified = backup.getJSONArray ("unified");
                        for (int i = 0; i < unified.length (); ++i) {
                                // Each unified entry is lowercased but not trimmed before the
                                // membership test.
                                if (!accounts.contains (unified.getString (i).toLowerCase (java.util.Locale.ROOT))) throw new IllegalArgumentException ("Account unificato non valido nel backup");
                        }
                }
        }

        /**
         * While unified_accounts has never been written, every saved account counts as unified.
         * Once it exists, its entries are lowercased, kept only if still saved, and deduplicated.
         * For example, saved [a, b] with stored ["B", "c", "b"] gives [b].
         */
        public ArrayList<String> listUnifiedAccounts () {
                ArrayList<String> saved = listAccountAddresses ();
                if (!messagePrefs.contains ("unified_accounts")) return saved;
                ArrayList<String> result = new ArrayList<> ();
                try {
                        JSONArray array = new JSONArray (messagePrefs.getString ("unified_accounts", "[]"));
                        for (int i = 0; i < array.length (); ++i) {
                                String account = array.getString (i).toLowerCase (java.util.Locale.ROOT);
                                if (saved.contains (account) && !result.contains (account)) result.add (account);
                        }
                } catch (Exception ignored) {
                }
                return result;
        }

        /**
         * The order follows saved_accounts, not the argument, and accounts that are not saved are
         * dropped. Even an empty array is written, and from then on listUnifiedAccounts no longer
         * falls back to all saved accounts.
         */
        public void saveUnifiedAccounts (ArrayList accounts) {
                JSONArray array = new JSONArray ();
                for (String account : listAccountAddresses ()) {
                        if (accounts.contains (account)) array.put (account);
                }
                messagePrefs.edit ().putString ("unified_accounts", array.toString ()).apply ();
        }

        public void setActiveAccount (String username) {
                // The name is stored exactly as passed, while saveAccount stores a trimmed,
                // lowercased address.
                messagePrefs.edit ().putString ("active_account", username).apply ();
        }

        /**
         * Both parts are trimmed and lowercased. listBlockedContacts rebuilds the same prefix to
         * find the entries again.
         */
        public static String blockedContactKey (String account, String contact) {
                return "blocked_" + account.trim ().toLowerCase (java.util.Locale.ROOT) + "_" + contact.trim ().toLowerCase (java.util.Locale.ROOT);
        }

        public ArrayList<String> listBlockedContacts (String account) {
                String prefix = "blocked_" + account.trim ().toLowerCase (java.util.Locale.ROOT) + "_";
                ArrayList<String> contacts = new ArrayList<> ();
                for (Map.Entry<String, ?> entry : messagePrefs.getAll ().entrySet ()) {
                        // Only entries whose stored value is Boolean true are listed. The contact
                        // is the key's text after the prefix, so it comes back lowercased.
                        if (entry.getKey ().startsWith (prefix) && Boolean.TRUE.equals (entry.getValue ())) contacts.add (entry.getKey ().substring (prefix.length ()));
                }
                return contacts;
        }

        /**
         * cacheFilePrefix gives the "v1_" plus account-hash start that indexKey puts on every
         * mail_index key of that account. Removing every key with that prefix drops all of the
         * account's box and thread lists.
         */
        public void clearAccountIndex (String username) {
                SharedPreferences prefs = indexPrefs;
                try {
                        String scope = cacheFilePrefix (username);
                        SharedPreferences.Editor editor = prefs.edit ();
                        for (String key : prefs.getAll ().keySet ())
                                if (key.startsWith (scope)) editor.remove (key);
                        editor.apply ();
                } catch (Exception ignored) {
                }
        }

        public void clearNotificationState () {
                // Only these five fixed keys go. The per-folder keys that getNotificationUid
                // reads, which start with notification_uid_ and carry an account and folder
                // suffix, are left in place.
                messagePrefs.edit ().remove ("notification_account").remove ("notification_secret").remove ("notification_uid").remove ("notification_spam_uid").remove ("notification_status").apply ();
        }

        public boolean hasNotificationSecret () {
                return messagePrefs.contains ("notification_secret");
        }

        /**
         * Writes the same Base64 IV-plus-ciphertext format that encrypt produces, so decrypt can
         * read the secret back. The same edit also drops notification_uid and
         * notification_spam_uid.
         */
        public void saveNotificationSecret (String account, String password) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
                Cipher cipher = Cipher.getInstance ("AES/GCM/NoPadding");
                cipher.init (Cipher.ENCRYPT_MODE, getSecretKey ());
                byte[] iv = cipher.getIV ();
                byte[] data = cipher.doFinal (password.getBytes (StandardCharsets.UTF_8));
                byte[] result = new byte[iv.length + data.length];
                System.arraycopy (iv, 0, result, 0, iv.length);
                System.arraycopy (data, 0, result, iv.length, data.length);
                messagePrefs.edit ().putString ("notification_account", account).putString ("notification_secret", Base64.encodeToString (result, Base64.NO_WRAP)).remove ("notification_uid").remove ("notification_spam_uid").apply ();
        }

        public long getNotificationUid (String account, String folder) {
                // The account is lowercased but the folder is used as given, and -1 is returned
                // when no UID was stored.
                String key = "notification_uid_" + account.toLowerCase (java.util.Locale.ROOT) + "_" + folder;
                return messagePrefs.getLong (key, -1L);
        }

        /**
         * Drops the box lists for the sent and trash names and the five fixed names, and skips
         * null or empty names. A non-empty folder only switches on the removal of every thread
         * list of the account; its value is not used otherwise. Failures are swallowed, and
         * nothing is applied when the editor was never reached.
         */
        public void removeCachedLists (String username, String folder, String sent, String trash) {
                try {
                        SharedPreferences.Editor editor = indexPrefs.edit ();
                        for (String box : new String[]{sent, trash, "ALL", "INBOX", "UNREAD", "UNREAD_UNIFIED", "FAVORITES"})
                                if (box != null && !box.isEmpty ())
                                        editor.remove (indexKey (username, "box", box));
                        if (folder != null && !folder.isEmpty ()) {
                                // the contact's conversations are kept per folder and opening message (hashed names): drop the account's
                                String threads = indexKey (username, "thread", "");
                                // "_thread_" is 8 characters, so the cut keeps everything through
                                // the separator. For example, "v1_H_thread_N" becomes
                                // "v1_H_thread_", which prefixes every thread key of that account.
                                threads = threads.substring (0, threads.lastIndexOf ("_thread_") + 8);
                                for (String key : indexPrefs.getAll ().keySet ()) if (key.startsWith (threads)) editor.remove (key);
                        }
                        editor.apply ();
                } catch (Exception ignored) {
                }
        }

        /**
         * Normalizes the address, appends it if it is new, stores the encrypted secret under
         * account_<address>, rewrites saved_accounts and makes the address active, all in one
         * edit. The unified list is read before that edit, so it still reflects the old accounts.
         * The new address is then added to it.
         */
        public void saveAccount (String username, String passwordKey) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
                String address = username.trim ().toLowerCase (java.util.Locale.ROOT);
                ArrayList<String> accounts = listAccountAddresses ();
                boolean exists = accounts.contains (address);
                if (!exists) accounts.add (address);
                ArrayList<String> unified = listUnifiedAccounts ();
                if (!exists) unified.add (address);
                JSONArray array = new JSONArray ();
                for (String account : accounts) array.put (account);
                messagePrefs.edit ().putString ("account_" + address, encrypt (passwordKey)).putString ("saved_accounts", array.toString ()).putString ("active_account", address).apply ();
                // This runs after the apply above because saveUnifiedAccounts filters against
                // saved_accounts. apply updates the in-memory preferences at once, so the new
                // address is already saved and survives the filter.
                if (!exists) saveUnifiedAccounts (unified);
        }

        /**
         * Stores the server settings as encrypted JSON under manual_ plus the lowercased username.
         * It then saves the account itself and registers the settings with AttachmentWriter. If
         * saveAccount throws, the manual record has already been written.
         */
        public void saveManualAccount (String username, String password, ServerSettings config) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
                JSONObject value = new JSONObject ();
                value.put ("imap", config.imapHost);
                value.put ("imapPort", config.imapPort);
                value.put ("smtp", config.smtpHost);
                value.put ("smtpPort", config.smtpPort);
                value.put ("startTls", config.smtpStartTls);
                value.put ("imapStartTls", config.imapStartTls);
                // The IMAP login comes from config.toLoginName. The SMTP login and secret fall
                // back to the username and password when the settings leave them null.
                value.put ("imapLogin", config.toLoginName (username));
                String smtpLogin = config.smtpLogin;
                value.put ("smtpLogin", smtpLogin == null ? username : smtpLogin);
                String smtpSecret = config.smtpSecret;
                value.put ("smtpSecret", smtpSecret == null ? password : smtpSecret);
                messagePrefs.edit ().putString ("manual_" + username.toLowerCase (java.util.Locale.ROOT), encrypt (value.toString ())).apply ();
                saveAccount (username, password);
                AttachmentWriter.registerManualConfig (username, config);
        }

        /**
         * Returns the username as passed plus the decrypted secret. It returns null for a null
         * username, for a missing entry, or when decryption fails.
         */
        public String[] loadAccount (String username) {
                try {
                        if (username == null) return null;
                        String encoded = messagePrefs.getString ("account_" + username.toLowerCase (java.util.Locale.ROOT), null);
                        return encoded == null ? null : new String[]{username, decrypt (encoded)};
                } catch (Exception ignored) {
                        return null;
                }
        }

        /**
         * The key is appended without normalization. Each element of the decrypted JSON array
         * becomes one string in the result, and null is returned when the entry is missing or
         * cannot be read.
         */
        public String[] savedCredentials (String key) {
                try {
                        String encoded = messagePrefs.getString ("login_draft_".concat (key), null);
                        if (encoded == null) return null;
                        JSONArray array = new JSONArray (decrypt (encoded));
                        int length = array.length ();
                        String[] values = new String[length];
                        for (int i = 0; i < length; ++i) values[i] = array.getString (i);
                        return values;
                } catch (Exception ignored) {
                        return null;
                }
        }

        /**
         * Hashes the lowercased account, folder, UIDVALIDITY and UID, joined by newlines, with
         * SHA-256 into 44-character URL-safe Base64 that keeps one '=' of padding. The result is
         * the messagePrefs key of a stored body, the key in both pending maps, and the suffix of
         * arrival_ keys. The folder part is case-sensitive.
         */
        public static String keyOf (String account, MailMessage message) throws NoSuchAlgorithmException {
                String value = account.toLowerCase (java.util.Locale.ROOT) + "\n" + message.folder + "\n" + message.uidValidity + "\n" + message.uid;
                return Base64.encodeToString (MessageDigest.getInstance ("SHA-256").digest (value.getBytes (StandardCharsets.UTF_8)), Base64.NO_WRAP | Base64.URL_SAFE);
        }

        public static String importantKey (String account, MailMessage message) {
                // The key is not hashed. For example, account "A", folder INBOX, UIDVALIDITY 5 and
                // UID 42 give "important_a|INBOX|5|42".
                return "important_" + account.toLowerCase (java.util.Locale.ROOT) + "|" + message.folder + "|" + message.uidValidity + "|" + message.uid;
        }

        public static String lastUidKey (String account) {
                try {
                        // The account is lowercased but not trimmed before hashing. The checked
                        // digest exception is rethrown unchecked so that callers need no throws
                        // clause.
                        return "last_uid_" + Base64.encodeToString (MessageDigest.getInstance ("SHA-256").digest (account.toLowerCase (java.util.Locale.ROOT).getBytes (StandardCharsets.UTF_8)), Base64.NO_WRAP | Base64.URL_SAFE);
                } catch (Exception e) {
                        throw new IllegalStateException (e);
                }
        }

        /**
         * Builds "v1_" + hash(account) + "_" + kind + "_" + hash(name), lowercasing both hashed
         * parts. Names that differ only in case, such as "Inbox" and "INBOX", therefore share one
         * list, while kind is used as given.
         */
        public static String indexKey (String account, String kind, String name) throws NoSuchAlgorithmException {
                return "v1_" + Base64.encodeToString (MessageDigest.getInstance ("SHA-256").digest (account.toLowerCase (java.util.Locale.ROOT).getBytes (StandardCharsets.UTF_8)), Base64.NO_WRAP | Base64.URL_SAFE) + "_" + kind + "_" + Base64.encodeToString (MessageDigest.getInstance ("SHA-256").digest (name.toLowerCase (java.util.Locale.ROOT).getBytes (StandardCharsets.UTF_8)), Base64.NO_WRAP | Base64.URL_SAFE);
        }

        /**
         * A list over 20000 headers, or one whose JSON is over 4,194,304 characters, is not
         * stored. Its old entry is removed instead, so getCachedList returns null for it
         * afterwards. Any other failure is swallowed and leaves the earlier entry in place.
         */
        public void putCachedList (String account, String kind, String name, List<MailMessage> messages) {
                if (messages.size () > 20000) {
                        try {
                                indexPrefs.edit ().remove (indexKey (account, kind, name)).apply ();
                        } catch (Exception ignored) {
                        }
                        return;
                }
                try {
                        JSONArray array = new JSONArray ();
                        for (MailMessage message : messages) array.put (headerToJson (message));
                        String encoded = array.toString ();
                        // length() counts UTF-16 characters, not encoded bytes.
                        if (encoded.length () > 4 * 1024 * 1024) {
                                indexPrefs.edit ().remove (indexKey (account, kind, name)).apply ();
                                return;
                        }
                        indexPrefs.edit ().putString (indexKey (account, kind, name), encrypt (encoded)).apply ();
                } catch (Exception ignored) {
                }
        }

        /**
         * Any failure, including one bad element, yields null for the whole list. Each header is
         * given a body only from memoryCache and then gets the pending read state laid over its
         * unread flag.
         */
        public ArrayList<MailMessage> getCachedList (String account, String kind, String name) {
                try {
                        String encoded = indexPrefs.getString (indexKey (account, kind, name), null);
                        if (encoded == null) return null;
                        JSONArray array = new JSONArray (decrypt (encoded));
                        ArrayList messages = new ArrayList ();
                        for (int i = 0; i < array.length (); ++i) {
                                MailMessage message = headerFromJson (array.getJSONObject (i));
                                refreshBody (message, account);
                                applyNotificationState (account, message);
                                messages.add (message);
                        }
                        return messages;
                } catch (Exception ignored) {
                        return null;
                }
        }

        public void cacheMessages (String account, String name, ArrayList<MailMessage> messages) {
                // Names starting with UNREAD, such as UNREAD_UNIFIED, keep only the messages
                // flagged unread. A null name reaches indexKey inside putCachedList's try, so
                // nothing is stored.
                if (name != null && name.startsWith ("UNREAD")) {
                        ArrayList unread = new ArrayList ();
                        for (MailMessage message : messages) {
                                if (message.unread) unread.add (message);
                        }
                        putCachedList (account, "box", name, unread);
                } else putCachedList (account, "box", name, messages);
        }

        public ArrayList<MailMessage> listMessages (String account, String name) {
                ArrayList<MailMessage> messages = getCachedList (account, "box", name);
                // Only the exact name UNREAD falls back to the ALL list; UNREAD_UNIFIED does not.
                if (messages == null && "UNREAD".equals (name)) {
                        messages = getCachedList (account, "box", "ALL");
                }
                if (messages != null && name != null && name.startsWith ("UNREAD")) {
                        // The filter runs again even for a stored unread list, because
                        // getCachedList may have marked messages read from pending state or
                        // receipts since the list was cached.
                        messages.removeIf (message -> !message.unread);
                }
                return messages;
        }

        /**
         * folder, uid and uidValidity are required and throw when missing; the other fields fall
         * back to defaults, with "0" for the date. "mine" maps to outgoing. The body is reset to
         * empty and the HTML to null, so the content has to come from applyBody.
         */
        public static MailMessage headerFromJson (JSONObject value) throws JSONException {
                MailMessage message = new MailMessage ();
                message.from = value.optString ("from", "");
                message.address = value.optString ("address", "");
                message.subject = value.optString ("subject", "");
                message.date = value.optString ("date", "0");
                message.folder = value.getString ("folder");
                message.sourceBox = value.optString ("sourceBox", "");
                message.uid = value.getLong ("uid");
                message.uidValidity = value.getLong ("uidValidity");
                message.outgoing = value.optBoolean ("mine");
                message.unread = value.optBoolean ("unread");
                message.flagged = value.optBoolean ("flagged");
                message.hasAttachments = value.optBoolean ("hasAttachments");
                message.body = "";
                message.html = null;
                return message;
        }

        public static JSONObject headerToJson (MailMessage message) throws JSONException {
                // The keys match those headerFromJson reads. JSONObject.put drops a key whose
                // value is null, and headerFromJson reads such a string back as "".
                return new JSONObject ().put ("from", message.from).put ("address", message.address).put ("subject", message.subject).put ("date", message.date).put ("folder", message.folder).put ("sourceBox", message.sourceBox).put ("uid", message.uid).put ("uidValidity", message.uidValidity).put ("mine", message.outgoing).put ("unread", message.unread).put ("flagged", message.flagged).put ("hasAttachments", message.hasAttachments);
        }

        /**
         * Looks only in memoryCache, never in the preferences and never through decrypt. A miss
         * leaves the message unchanged, which keeps list loading cheap; loadMessageBody is the
         * path that falls back to storage.
         */
        public void refreshBody (MailMessage message, String account) {
                try {
                        String key = keyOf (account, message);
                        String value;
                        synchronized (memoryCache) {
                                value = (String) memoryCache.entries.get (key);
                        }
                        if (value != null) applyBody (account, message, new JSONObject (value));
                } catch (Exception ignored) {
                }
        }

        public void applyNotificationState (String account, MailMessage message) {
                // An active read receipt marks the message read before the pending maps are
                // checked.
                if (ReadReceipt.isReceiptActive (appContext, account, message)) message.unread = false;
                try {
                        String hash = keyOf (account, message);
                        Long until = pendingRead.get (hash);
                        // A pending entry wins over the server flag until it expires. For example,
                        // markRead at time t followed by a reload at t+60s shows the message read,
                        // and at t+121s the entry is removed and the cached flag stands.
                        if (until != null && until > System.currentTimeMillis ()) {
                                message.unread = false;
                        } else if (until != null) pendingRead.remove (hash, until);
                        until = pendingUnread.get (hash);
                        // pendingUnread is checked second, so it would win if both maps held an
                        // unexpired entry for the same hash.
                        if (until != null && until > System.currentTimeMillis ()) {
                                message.unread = true;
                        } else if (until != null) pendingUnread.remove (hash, until);
                } catch (Exception ignored) {
                }
                // A message that ends up read loses its new-arrival mark both on the object and in
                // storage.
                if (!message.unread) {
                        message.newArrival = false;
                        clearArrival (account, message);
                }
        }

        public void clearArrival (String account, MailMessage message) {
                try {
                        messagePrefs.edit ().remove ("arrival_" + keyOf (account, message)).apply ();
                } catch (Exception ignored) {
                }
        }

        /**
         * Checks memoryCache first, then decrypts the stored entry and puts it into memoryCache
         * for later refreshBody calls. A missing entry returns without changes, and any failure is
         * swallowed.
         */
        public void loadMessageBody (String account, MailMessage message) {
                try {
                        String key = keyOf (account, message);
                        String value;
                        synchronized (memoryCache) {
                                value = (String) memoryCache.entries.get (key);
                        }
                        if (value == null) {
                                String encoded = messagePrefs.getString (key, null);
                                if (encoded == null) return;
                                value = decrypt (encoded);
                                memoryCache.put (key, value);
                        }
                        applyBody (account, message, new JSONObject (value));
                } catch (Exception ignored) {
                }
        }

        public void markRead (String account, MailMessage message) {
                try {
                        String key = keyOf (account, message);
                        pendingUnread.remove (key);
                        // 120000 ms keeps the local read state for two minutes. The matching
                        // unread entry is removed first so that the two cannot both apply.
                        pendingRead.put (key, System.currentTimeMillis () + 120000L);
                } catch (Exception ignored) {
                }
        }

        public void markUnread (String account, MailMessage message) {
                // Also clears any read receipt, which applyNotificationState would otherwise use
                // to force the message back to read.
                ReadReceipt.clearReceipt (appContext, account, message);
                try {
                        String key = keyOf (account, message);
                        pendingRead.remove (key);
                        pendingUnread.put (key, System.currentTimeMillis () + 120000L);
                } catch (Exception ignored) {
                }
        }

        public void cacheMessage (String account, MailMessage message) {
                // Messages with no plain-text body are never cached. Any failure, such as
                // encryption failing or attachments being null, is swallowed and nothing is
                // stored.
                if (message.body == null || message.body.isEmpty ()) return;
                try {
                        JSONObject value = new JSONObject ();
                        value.put ("body", message.body);
                        value.put ("html", message.html);
                        value.put ("id", message.messageId);
                        // Version 4 marks the body as current, so applyBody skips its clean-up of
                        // older bodies for this entry.
                        value.put ("textVersion", 4);
                        value.put ("htmlRefreshRequired", message.htmlRefreshRequired);
                        JSONArray attachments = new JSONArray ();
                        for (MailItem item : message.attachments) {
                                JSONObject stored = new JSONObject ();
                                stored.put ("name", item.fileName);
                                stored.put ("type", item.mimeType);
                                stored.put ("path", item.partId);
                                stored.put ("size", item.size);
                                stored.put ("cid", item.contentId);
                                attachments.put (stored);
                        }
                        value.put ("attachments", attachments);
                        // The same IV-plus-ciphertext layout as encrypt, built inline. memoryCache
                        // keeps the plaintext JSON, so later reads skip decryption.
                        Cipher cipher = Cipher.getInstance ("AES/GCM/NoPadding");
                        cipher.init (Cipher.ENCRYPT_MODE, getSecretKey ());
                        byte[] iv = cipher.getIV ();
                        byte[] data = cipher.doFinal (value.toString ().getBytes (StandardCharsets.UTF_8));
                        byte[] result = new byte[iv.length + data.length];
                        System.arraycopy (iv, 0, result, 0, iv.length);
                        System.arraycopy (data, 0, result, iv.length, data.length);
                        String key = keyOf (account, message);
                        messagePrefs.edit ().putString (key, Base64.encodeToString (result, Base64.NO_WRAP)).apply ();
                        memoryCache.put (key, value.toString ());
                } catch (Exception ignored) {
                }
        }

        /**
         * Rebuilds body, HTML, message ID, attachments and the refresh flag on target from stored
         * JSON. Bodies below text version 4 may be cleaned up, and the cleaned result is written
         * back.
         */
        public void applyBody (String account, MailMessage target, JSONObject cached) throws JSONException {
                String body = cached.optString ("body", "");
                String html = cached.optString ("html", null);
                int version = cached.optInt ("textVersion", 0);
                // bodies stored before text version 4 may still contain replacement characters or artifacts
                boolean sanitized = false;
                if (version < 4 && body != null && !body.isEmpty ()) {
                        if (body.indexOf ('\uFFFC') >= 0 || body.indexOf ('\uFFFD') >= 0 || MessageBodyCleaner.garbledTextPattern.matcher (body).find () || MessageBodyCleaner.artifactPattern.matcher (body).find ()) {
                                sanitized = true;
                        } else {
                                // The loop stops after the second match. One match leaves count at
                                // 1, which is not sanitized, and two or more matches leave it at
                                // 2, which is sanitized.
                                Matcher matcher = MessageBodyCleaner.repeatedMarkerPattern.matcher (body);
                                int count = 0;
                                while (matcher.find () && ++count < 2) {
                                }
                                sanitized = count >= 2;
                        }
                }
                // A stored flag wins. Without one, && binds before ||, so the flag is true when
                // there is no HTML and the body has U+FFFC, U+FFFD or garbled text, or when the
                // HTML matches htmlRefreshPattern.
                boolean refresh = cached.optBoolean ("htmlRefreshRequired", (html == null || html.isEmpty ()) && (body != null && (body.indexOf ('\uFFFC') >= 0 || body.indexOf ('\uFFFD') >= 0 || MessageBodyCleaner.garbledTextPattern.matcher (body).find ()) || html != null && MessageBodyCleaner.htmlRefreshPattern.matcher (html).find ()));
                // A sanitized body is rebuilt from the body and HTML before anything else reads
                // it.
                if (sanitized) body = MessageBodyCleaner.buildPreview (body, html);
                // A version-0 or version-1 entry with no HTML whose body is exactly 12001
                // characters ending in "…" returns here. Target is left untouched, and none of the
                // cached fields are applied.
                if (version < 2 && (html == null || html.isEmpty ()) && body.length () == 12001 && body.endsWith ("…")) return;
                if (version < 2 && html != null && !html.isEmpty () && body.isEmpty ()) {
                        // Old entries that kept only HTML get their text derived from it. An empty
                        // conversion leaves the body empty.
                        String converted = AttachmentWriter.htmlToText (html);
                        if (!converted.isEmpty ()) body = converted;
                }
                ArrayList attachments = new ArrayList ();
                JSONArray array = cached.optJSONArray ("attachments");
                if (array != null) {
                        for (int i = 0; i < array.length (); ++i) {
                                JSONObject item = array.getJSONObject (i);
                                MailItem attachment = new MailItem ();
                                attachment.fileName = item.optString ("name", "Allegato");
                                // Missing attachment fields fall back to a default name,
                                // application/octet-stream, an empty part path, size -1 and a null
                                // content ID.
                                attachment.mimeType = item.optString ("type", "application/octet-stream");
                                attachment.partId = item.optString ("path", "");
                                attachment.size = item.optLong ("size", -1);
                                attachment.contentId = item.optString ("cid", null);
                                attachments.add (attachment);
                        }
                }
                target.body = body;
                target.html = html;
                target.messageId = cached.optString ("id", null);
                target.attachments = attachments;
                target.htmlRefreshRequired = refresh;
                // hasAttachments is only ever turned on here and never cleared.
                if (!attachments.isEmpty ()) target.hasAttachments = true;
                // Writing the cleaned body back with textVersion 4 means the clean-up runs at most
                // once per stored body. The write also carries the computed refresh flag.
                if (sanitized) cacheMessage (account, target);
        }

        public void deleteDraft (String username) {
                // commit writes synchronously, unlike the apply calls used for most other keys.
                messagePrefs.edit ().remove ("compose_" + username.toLowerCase (java.util.Locale.ROOT)).commit ();
        }

        public void saveDraft (String username, JSONObject value) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
                // A draft whose to, subject and body are empty and whose files array is empty is
                // deleted instead of stored.
                if (value.optString ("to").isEmpty () && value.optString ("subject").isEmpty () && value.optString ("body").isEmpty () && value.optJSONArray ("files").length () == 0) {
                        deleteDraft (username);
                        return;
                }
                // commit returns false when the write fails, and that is turned into an
                // IOException so the caller learns that the draft was not saved.
                if (!messagePrefs.edit ().putString ("compose_" + username.toLowerCase (java.util.Locale.ROOT), encrypt (value.toString ())).commit ())
                        throw new IOException ("Draft storage failed");
        }

        public JSONObject loadDraft (String username) {
                try {
                        String encoded = messagePrefs.getString ("compose_" + username.toLowerCase (java.util.Locale.ROOT), null);
                        return encoded == null ? null : new JSONObject (decrypt (encoded));
                } catch (Exception ignored) {
                        return null;
                }
        }

        public void removeSignature (String username) {
                messagePrefs.edit ().remove ("signature_" + username.toLowerCase (java.util.Locale.ROOT)).commit ();
        }

        public void saveSignature (String username, JSONObject signature) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
                // Wraps the signature as the signature field of a message-tools object, so the
                // same validator that checks backups also checks it.
                MailAppUtils.validateMessageTools (new JSONObject ().put ("signature", signature));
                if (!messagePrefs.edit ().putString ("signature_" + username.toLowerCase (java.util.Locale.ROOT), encrypt (signature.toString ())).commit ())
                        throw new IOException ("Signature storage failed");
        }

        public JSONObject loadSignature (String username) {
                try {
                        String encoded = messagePrefs.getString ("signature_" + username.toLowerCase (java.util.Locale.ROOT), null);
                        return encoded == null ? null : new JSONObject (decrypt (encoded));
                } catch (Exception ignored) {
                        return null;
                }
        }

        public void saveRoutingRules (String username, JSONObject routing) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
                SortingRules.validateRouting (routing);
                if (!messagePrefs.edit ().putString ("routing_" + username.toLowerCase (java.util.Locale.ROOT), encrypt (routing.toString ())).commit ())
                        throw new IOException ("Routing storage failed");
        }

        /**
         * Falls back to SortingRules.emptyRoutingConfig when nothing is stored, when decryption
         * fails, or when the stored rules fail validation on load.
         */
        public JSONObject getRoutingRules (String username) {
                try {
                        String encoded = messagePrefs.getString ("routing_" + username.toLowerCase (java.util.Locale.ROOT), null);
                        if (encoded == null) return SortingRules.emptyRoutingConfig ();
                        JSONObject value = new JSONObject (decrypt (encoded));
                        SortingRules.validateRouting (value);
                        return value;
                } catch (Exception ignored) {
                        return SortingRules.emptyRoutingConfig ();
                }
        }

        public void saveJob (String id, JSONObject job) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
                if (!messagePrefs.edit ().putString ("job_" + id, encrypt (job.toString ())).commit ())
                        throw new IOException ("Job storage failed");
        }

        /**
         * Puts the lowercased account into the caller's job object before saving, and returns a
         * random UUID that becomes the suffix of the job_ key.
         */
        public String enqueueJob (String account, JSONObject job) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
                String id = UUID.randomUUID ().toString ();
                job.put ("account", account.toLowerCase (java.util.Locale.ROOT));
                saveJob (id, job);
                return id;
        }

        public JSONObject loadJob (String id) {
                try {
                        // A missing or unreadable job yields an empty JSONObject instead of an
                        // exception.
                        return new JSONObject (decrypt (messagePrefs.getString ("job_" + id, "")));
                } catch (Exception ignored) {
                        return new JSONObject ();
                }
        }

        /**
         * Decrypts every stored job to compare its account field ignoring case. Unreadable jobs
         * have no account, so they never match a non-empty account.
         */
        public ArrayList<String> findJobIdsForAccount (String account) {
                ArrayList<String> ids = new ArrayList<> ();
                for (String key : messagePrefs.getAll ().keySet ()) {
                        if (key.startsWith ("job_") && account.equalsIgnoreCase (loadJob (key.substring (4)).optString ("account"))) ids.add (key.substring (4));
                }
                return ids;
        }

        public void removeJob (String id) {
                messagePrefs.edit ().remove ("job_" + id).commit ();
        }

        /**
         * Stores a header snapshot of the messages, the target and the creation time under mailop_
         * plus a random UUID. commit makes a failed write raise an IOException.
         */
        public String queueMailOperation (String account, String target, List<MailMessage> messages) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
                String id = UUID.randomUUID ().toString ();
                JSONArray items = new JSONArray ();
                for (MailMessage message : messages) items.put (headerToJson (message));
                JSONObject value = new JSONObject ().put ("account", account.toLowerCase (java.util.Locale.ROOT)).put ("target", target).put ("items", items).put ("created", System.currentTimeMillis ());
                if (!messagePrefs.edit ().putString ("mailop_" + id, encrypt (value.toString ())).commit ())
                        throw new IOException ("Impossibile salvare l\u2019operazione di posta in attesa");
                return id;
        }

        /**
         * A null account returns the operations of every account. An entry that cannot be
         * decrypted or parsed is deleted, but the owner filter runs before the items are parsed,
         * so broken items belonging to other accounts survive this call.
         */
        public ArrayList<MailAccount> loadMailOperations (String account) {
                ArrayList<MailAccount> operations = new ArrayList<> ();
                SharedPreferences prefs = messagePrefs;
                for (String key : prefs.getAll ().keySet ()) {
                        if (key.startsWith ("mailop_")) {
                                try {
                                        String id = key.substring (7);
                                        JSONObject value = new JSONObject (decrypt (prefs.getString (key, "")));
                                        String owner = value.getString ("account");
                                        if (account != null && !account.equalsIgnoreCase (owner)) continue;
                                        JSONArray items = value.getJSONArray ("items");
                                        ArrayList messages = new ArrayList ();
                                        for (int i = 0; i < items.length (); ++i) messages.add (headerFromJson (items.getJSONObject (i)));
                                        operations.add (new MailAccount (id, owner, value.getString ("target"), messages));
                                } catch (Exception e) {
                                        // unreadable operations are dropped
                                        prefs.edit ().remove (key).apply ();
                                }
                        }
                }
                return operations;
        }

        public void removeMailOperation (String id) {
                messagePrefs.edit ().remove ("mailop_" + id).commit ();
        }

        /**
         * Returns "" both when no key is stored and when decryption fails.
         */
        public String getGeminiApiKey () {
                try {
                        String encoded = messagePrefs.getString ("gemini_api_key", null);
                        return encoded == null ? "" : decrypt (encoded);
                } catch (Exception ignored) {
                        return "";
                }
        }

        public void saveGeminiKey (String apiKey) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
                // An empty key removes the stored entry instead of encrypting it.
                if (apiKey.isEmpty ()) {
                        messagePrefs.edit ().remove ("gemini_api_key").apply ();
                        return;
                }
                messagePrefs.edit ().putString ("gemini_api_key", encrypt (apiKey)).apply ();
        }

        /**
         * synchronized, so two first calls cannot both generate a key. The key is looked up under
         * a fixed alias and, when absent, generated in the keystore for both encryption and
         * decryption with GCM and no padding. Everything encrypt has stored depends on this alias
         * keeping the same key.
         */
        public synchronized SecretKey getSecretKey () throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
                if (cachedKey != null) return cachedKey;
                KeyStore keyStore = KeyStore.getInstance ("AndroidKeyStore");
                keyStore.load (null);
                SecretKey key = (SecretKey) keyStore.getKey ("GuruMailMessageCache", null);
                if (key != null) {
                        cachedKey = key;
                        return key;
                }
                KeyGenerator generator = KeyGenerator.getInstance ("AES", "AndroidKeyStore");
                generator.init (new KeyGenParameterSpec.Builder ("GuruMailMessageCache", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes ("GCM").setEncryptionPaddings ("NoPadding").build ());
                cachedKey = generator.generateKey ();
                return cachedKey;
        }

        // result is Base64 of IV followed by the AES-GCM ciphertext
        public String encrypt (String plain) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
                // Each call lets the cipher choose a fresh IV at init, so the same plaintext
                // encrypts to different strings.
                Cipher cipher = Cipher.getInstance ("AES/GCM/NoPadding");
                cipher.init (Cipher.ENCRYPT_MODE, getSecretKey ());
                byte[] iv = cipher.getIV ();
                byte[] data = cipher.doFinal (plain.getBytes (StandardCharsets.UTF_8));
                byte[] result = new byte[iv.length + data.length];
                System.arraycopy (iv, 0, result, 0, iv.length);
                System.arraycopy (data, 0, result, iv.length, data.length);
                return Base64.encodeToString (result, Base64.NO_WRAP);
        }

        /**
         * Reverses encrypt, checking a 128-bit tag. For n plaintext bytes the decoded input is 12
         * + n + 16 bytes. A wrong key or altered data makes doFinal throw, and most callers catch
         * that and return a default.
         */
        public String decrypt (String encoded) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
                byte[] data = Base64.decode (encoded, Base64.NO_WRAP);
                Cipher cipher = Cipher.getInstance ("AES/GCM/NoPadding");
                // the first 12 bytes are the GCM IV
                cipher.init (Cipher.DECRYPT_MODE, getSecretKey (), new GCMParameterSpec (128, data, 0, 12));
                return new String (cipher.doFinal (data, 12, data.length - 12), StandardCharsets.UTF_8);
        }

        // key of the "no notifications for this folder" switch
        public static String notificationFolderKey (String account, String folder) {
                // The account is trimmed and lowercased, but the folder is used as given, so
                // folder names are case-sensitive in this key.
                return "notification_muted_" + account.trim ().toLowerCase (java.util.Locale.ROOT) + "_" + folder;
        }

        // prefix of everything cached for one account (mail_index keys)
        public static String cacheFilePrefix (String account) {
                try {
                        // Matches the start of indexKey for the same account up to the "_" before
                        // the kind. The account is trimmed here in addition to being lowercased.
                        return "v1_" + Base64.encodeToString (MessageDigest.getInstance ("SHA-256").digest (account.trim ().toLowerCase (java.util.Locale.ROOT).getBytes (StandardCharsets.UTF_8)), Base64.NO_WRAP | Base64.URL_SAFE) + "_";
                } catch (NoSuchAlgorithmException e) {
                        throw new IllegalStateException (e);
                }
        }

        public void clearYahooAuthFailure (String account) {
                // Removes the per-account auth-failure flag, keyed by the trimmed, lowercased
                // address.
                messagePrefs.edit ().remove ("yahoo_auth_failed_" + account.trim ().toLowerCase (java.util.Locale.ROOT)).apply ();
        }

        public void markArrival (String account, MailMessage message) {
                try {
                        String key = "arrival_" + keyOf (account, message);
                        // Only the first arrival time is stored, and later calls keep it.
                        // newArrival is set even when the key already existed. A hashing failure
                        // leaves the flag unchanged.
                        if (!messagePrefs.contains (key)) messagePrefs.edit ().putLong (key, System.currentTimeMillis ()).apply ();
                        message.newArrival = true;
                } catch (Exception ignored) {
                }
        }

        public void saveOAuthToken (String account, OAuthToken token) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
                String address = account.trim ().toLowerCase (java.util.Locale.ROOT);
                // The in-memory token cache is updated only after commit succeeds, so a failed
                // write leaves both storage and cache as they were.
                if (!messagePrefs.edit ().putString ("oauth_" + address, encrypt (token.toJson ().toString ())).commit ())
                        throw new IOException ("OAuth token storage failed");
                OAuthTokens.tokenCache.put (OAuthTokens.normalizeAccountKey (address), token);
        }

        public OAuthToken loadOAuthToken (String account) {
                try {
                        String encoded = messagePrefs.getString ("oauth_" + account.trim ().toLowerCase (java.util.Locale.ROOT), null);
                        // Returns null when no token is stored or when it cannot be decrypted or
                        // parsed.
                        return encoded == null ? null : OAuthToken.fromJson (new JSONObject (decrypt (encoded)));
                } catch (Exception ignored) {
                        return null;
                }
        }

}
