/*
 * Backs up and restores appearance preferences (colours per given key, language, contact-avatar
 * flag, wallpaper) together with portable account settings from MailCache. Export builds an inner
 * zip of settings.json, accounts.json and an optional wallpaper.image, encrypts it with AES-GCM
 * under a key derived from the password by key(), and writes the result as the only entry,
 * backup.enc, of an outer zip. Import reads the outer zip, decrypts and reads the inner zip when
 * backup.enc is present, then checks the entries found against the settings "version": 3 is fully
 * encrypted, 2 has a separately encrypted accounts.enc, 1 has no accounts. All parsing and
 * validation finish before anything is written; then come the wallpaper file, the preferences, and
 * the account import last.
 */
package com.rallavia.gurumail;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

final class AppearanceBackup {
    /**
     * 20 MiB, i.e. 20,971,520 bytes; the wallpaper cap on both export and import.
     */
    final static private int MAX_IMAGE = 20 * 1024 * 1024;
    /**
     * One extra MiB on top of the image cap, 22,020,096 bytes, so an inner zip holding a full-size
     * wallpaper plus the JSON entries still fits.
     */
    final static private int MAX_ARCHIVE = MAX_IMAGE + 1024 * 1024;

    private AppearanceBackup() {
    }

    static void exportTo(Context context, Uri destination, String[] keys, String password) throws Exception {
        // Export refuses short passwords. Import has no such check, so older backups made with
        // other passwords can still be read.
        if (password == null || password.length() < 12)
            throw new IOException("Usa una password di almeno 12 caratteri");
        var prefs = context.getSharedPreferences("appearance", Context.MODE_PRIVATE);
        var settings = new JSONObject();
        settings.put("version", 3);
        var colors = new JSONObject();
        for (var key : keys) {
            // Only colours actually stored are exported; a key with no "color_" preference is left
            // out rather than written as 0.
            if (prefs.contains("color_" + key))
                colors.put(key, prefs.getInt("color_" + key, 0));
        }
        settings.put("colors", colors);
        settings.put("language", prefs.getString("language", "auto"));
        settings.put("contact_avatars", prefs.getBoolean("contact_avatars", false));
        var accounts = new MailCache(context).exportPortableSettings().toString()
                .getBytes(StandardCharsets.UTF_8);
        byte[] image = null;
        var uri = prefs.getString("wallpaper", null);
        if (uri != null) {
            try (var in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
                if (in == null) throw new IOException("Sfondo non disponibile");
                // readLimited throws once the wallpaper passes MAX_IMAGE, so an oversized
                // wallpaper aborts the export before any zip is built.
                image = readLimited(in, MAX_IMAGE);
            }
        }
        byte[] backup = null;
        try {
            var archive = new ByteArrayOutputStream();
            try (var out = new ZipOutputStream(archive)) {
                writeEntry(out, "settings.json", settings.toString()
                        .getBytes(StandardCharsets.UTF_8));
                writeEntry(out, "accounts.json", accounts);
                if (image != null) writeEntry(out, "wallpaper.image", image);
            }
            backup = archive.toByteArray();
            // Same bound that import applies to the decrypted payload (MAX_ARCHIVE + 64 for the
            // encrypted entry), so a backup that would be rejected on import is never written.
            if (backup.length > MAX_ARCHIVE) throw new IOException("Backup troppo grande");
            var encrypted = encryptV3(backup, password);
            try (var destinationOutput = context.getContentResolver()
                    .openOutputStream(destination, "")) {
                if (destinationOutput == null)
                    throw new IOException("File di destinazione non disponibile");
                try (var out = new ZipOutputStream(destinationOutput)) {
                    // The outer zip carries only the ciphertext, which is the shape importFrom
                    // expects for a version 3 backup.
                    writeEntry(out, "backup.enc", encrypted);
                }
            }
        } finally {
            // Plain account JSON and the unencrypted archive are zeroed even when encryption or
            // writing fails.
            Arrays.fill(accounts, (byte) 0);
            if (backup != null) Arrays.fill(backup, (byte) 0);
        }
    }

    static void importFrom(Context context, Uri source, String[] keys, String password) throws Exception {
        Contents archive;
        try (var input = context.getContentResolver().openInputStream(source)) {
            if (input == null) throw new IOException("Backup non disponibile");
            // true lets the outer zip hold accounts.enc or backup.enc but rejects a plain
            // accounts.json.
            archive = readArchive(input, true);
        }
        // For version 1 and 2 backups the outer archive is used directly as the contents.
        var contents = archive;
        if (archive.encrypted != null) {
            // An encrypted backup must contain backup.enc and nothing else in the outer zip.
            if (archive.settings != null || archive.accounts != null ||
                    archive.legacyAccounts != null || archive.image != null)
                throw new IOException("Backup non valido");
            byte[] decrypted = decryptV3(archive.encrypted, password);
            try {
                // false here rejects any encrypted entry nested inside the decrypted archive.
                contents = readArchive(new java.io.ByteArrayInputStream(decrypted), false);
            } finally {
                Arrays.fill(decrypted, (byte) 0);
            }
        }
        if (contents.settings == null) throw new IOException("Impostazioni mancanti nel backup");
        var settings = new JSONObject(new String(contents.settings, StandardCharsets.UTF_8));
        var version = settings.getInt("version");
        if (version == 3) {
            // Version 3 settings are accepted only if they came from inside backup.enc and with
            // accounts.json present, so a plain zip cannot claim version 3.
            if (archive.encrypted == null || contents.accounts == null ||
                    contents.legacyAccounts != null || contents.encrypted != null)
                throw new IOException("Backup non valido");
        } else if (version == 2) {
            // Version 2 is a plain outer zip whose accounts live in accounts.enc, decrypted below
            // with the fixed V2 iteration count.
            if (archive.encrypted != null || contents.legacyAccounts == null ||
                    contents.accounts != null)
                throw new IOException("Backup non valido");
        } else if (version == 1) {
            if (archive.encrypted != null || contents.accounts != null ||
                    contents.legacyAccounts != null)
                throw new IOException("Versione del backup non supportata");
        } else throw new IOException("Versione del backup non supportata");
        JSONObject portableAccounts = null;
        if (version == 3) {
            portableAccounts = new JSONObject(new String(contents.accounts,
                    StandardCharsets.UTF_8));
        } else if (version == 2) {
            portableAccounts = new JSONObject(new String(decryptV2(contents.legacyAccounts,
                    password), StandardCharsets.UTF_8));
        }
        var colors = settings.getJSONObject("colors");
        for (var key : keys) {
            // getInt is called only for its exception: a non-integer colour fails the import here,
            // before anything has been written.
            if (colors.has(key)) colors.getInt(key);
        }
        var language = settings.optString("language", "auto");
        if (!Arrays.asList("", "", "", "", "",
                "", "").contains(language))
            throw new IOException("Lingua del backup non valida");
        // Account settings are checked before the wallpaper and preferences change, so invalid
        // accounts leave the current state untouched.
        if (portableAccounts != null)
            new MailCache(context).validatePortableSettings(portableAccounts);
        var image = new File(context.getFilesDir(), "gurumail-wallpaper.image");
        if (contents.image != null) {
            // The image goes to a temporary file first and is renamed over the old one, so a
            // failed write leaves the existing wallpaper file in place.
            var temporary = new File(context.getFilesDir(), "gurumail-wallpaper.tmp");
            try (var out = new FileOutputStream(temporary)) {
                out.write(contents.image);
            }
            if (image.exists() && !image.delete())
                throw new IOException("Impossibile aggiornare lo sfondo");
            if (!temporary.renameTo(image)) throw new IOException("Impossibile salvare lo sfondo");
        }
        var edit = context.getSharedPreferences("appearance", Context.MODE_PRIVATE).edit();
        for (var key : keys) {
            // Every key is removed first, so a colour missing from the backup goes back to its
            // default rather than keeping the current value.
            edit.remove("color_" + key);
            if (colors.has(key)) edit.putInt("color_" + key, colors.getInt(key));
        }
        edit.putString("language", language);
        edit.putBoolean("contact_avatars", settings.optBoolean("contact_avatars", false));
        // A backup with no wallpaper entry clears the wallpaper preference.
        if (contents.image == null) edit.remove("wallpaper");
        else edit.putString("wallpaper", Uri.fromFile(image).toString());
        // commit is synchronous and returns false on failure. Accounts are imported only once the
        // appearance preferences are saved.
        if (!edit.commit()) throw new IOException("Impossibile salvare le personalizzazioni");
        if (portableAccounts != null)
            new MailCache(context).importPortableSettings(portableAccounts);
    }

    /**
     * PBE iteration counts: V2 is fixed for accounts.enc; V3 is used when encrypting and is
     * checked on decrypt only against a range.
     */
    final static private int ITERATIONS_V2 = 180_000;
    final static private int ITERATIONS_V3 = 600_000;

    private static void writeEntry(ZipOutputStream out, String name, byte[] bytes) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(bytes);
        out.closeEntry();
    }

    /**
     * Raw bytes of each recognised entry, or null when the entry was absent.
     */
    private static final class Contents {
        byte[] settings;
        byte[] image;
        byte[] accounts;
        byte[] legacyAccounts;
        byte[] encrypted;
    }

    // The outer archive may hold encrypted entries only; the decrypted inner one holds plain accounts.
    private static Contents readArchive(InputStream source, boolean allowEncrypted) throws IOException {
        var contents = new Contents();
        try (var in = new ZipInputStream(source)) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Directories, duplicate names and unknown names all fail the whole backup instead
                // of being skipped.
                if (entry.isDirectory()) throw new IOException("Backup non valido");
                switch (entry.getName()) {
                    case "settings.json" -> {
                        if (contents.settings != null)
                            throw new IOException("Backup non valido");
                        contents.settings = readLimited(in, 32 * 1024);
                    }
                    case "wallpaper.image" -> {
                        if (contents.image != null) throw new IOException("Backup non valido");
                        contents.image = readLimited(in, MAX_IMAGE);
                    }
                    case "accounts.json" -> {
                        if (allowEncrypted || contents.accounts != null)
                            throw new IOException("Backup non valido");
                        contents.accounts = readLimited(in, 256 * 1024);
                    }
                    case "accounts.enc" -> {
                        if (!allowEncrypted || contents.legacyAccounts != null)
                            throw new IOException("Backup non valido");
                        contents.legacyAccounts = readLimited(in, 256 * 1024);
                    }
                    case "backup.enc" -> {
                        if (!allowEncrypted || contents.encrypted != null)
                            throw new IOException("Backup non valido");
                        // The 64 extra bytes leave room for the 36-byte header and 16-byte GCM tag
                        // around an archive of up to MAX_ARCHIVE bytes.
                        contents.encrypted = readLimited(in, MAX_ARCHIVE + 64);
                    }
                    default -> throw new IOException("Backup non valido");
                }
                in.closeEntry();
            }
        }
        return contents;
    }

    private static javax.crypto.spec.SecretKeySpec key(
            String password, byte[] salt, int iterations) throws Exception {
        var factory = javax.crypto.SecretKeyFactory
                .getInstance("");
        var spec = new javax.crypto.spec.PBEKeySpec(
                password.toCharArray(), salt, iterations, 256);
        try {
            var encoded = factory.generateSecret(spec).getEncoded();
            return new javax.crypto.spec.SecretKeySpec(encoded, "AES");
        } finally {
            // The char copy of the password inside the spec is cleared whether or not derivation
            // succeeds.
            spec.clearPassword();
        }
    }

    private static byte[] encryptV3(byte[] plain, String password) throws Exception {
        // Fresh random 16-byte salt and 12-byte GCM nonce on every export, so the same password
        // never reuses a key and nonce pair.
        byte[] salt = new byte[16], iv = new byte[12];
        var random = new SecureRandom();
        random.nextBytes(salt);
        random.nextBytes(iv);
        var cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key(password, salt,
                ITERATIONS_V3),
                new javax.crypto.spec.GCMParameterSpec(128, iv));
        var output = new ByteArrayOutputStream();
        output.write(new byte[]{});
        output.write(new byte[]{});
        output.write(salt);
        output.write(iv);
        // doFinal appends the 128-bit authentication tag after the ciphertext.
        output.write(cipher.doFinal(plain));
        return output.toByteArray();
    }

    // Layout: 4-byte magic "GM03", 4-byte big-endian iteration count, 16-byte salt, 12-byte IV, ciphertext.
    private static byte[] decryptV3(byte[] value, String password) throws Exception {
        // 53 is the 36-byte header plus the 16-byte tag plus at least one ciphertext byte.
        if (password == null || value.length < 53 || value[0] != 'G' ||
                value[1] != 'M' || value[2] != '0' || value[3] != '3')
            throw new IOException("Backup cifrato non valido");
        // The & 255 masks stop sign extension. For example, bytes 00 09 27 C0 give 0x0927C0 =
        // 600,000.
        int iterations = ((value[4] & 255) << 24) | ((value[5] & 255) << 16) |
                ((value[6] & 255) << 8) | (value[7] & 255);
        // The range limits how much key-derivation work a crafted header can force.
        if (iterations < 100_000 || iterations > 2_000_000)
            throw new IOException("Parametri del backup non validi");
        byte[] salt = Arrays.copyOfRange(value, 8, 24);
        var iv = Arrays.copyOfRange(value, 24, 36);
        var cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key(password, salt, iterations),
                new javax.crypto.spec.GCMParameterSpec(128, iv));
        try {
            // GCM checks the tag before returning, so a wrong password or altered data lands in
            // the catch rather than yielding garbage.
            return cipher.doFinal(value, 36, value.length - 36);
        } catch (javax.crypto.AEADBadTagException exception) {
            throw new IOException("Password errata o backup danneggiato");
        }
    }

    private static byte[] decryptV2(byte[] value, String password) throws Exception {
        // 45 is 16 salt + 12 IV + 16 tag + at least one byte. Unlike V3 there is no header, and
        // the iteration count is fixed.
        if (password == null || value.length < 45)
            throw new IOException("Password o backup non valido");
        byte[] salt = Arrays.copyOfRange(value, 0, 16);
        var iv = Arrays.copyOfRange(value, 16, 28);
        var cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key(password, salt, ITERATIONS_V2),
                new javax.crypto.spec.GCMParameterSpec(128, iv));
        try {
            return cipher.doFinal(value, 28, value.length - 28);
        } catch (javax.crypto.AEADBadTagException exception) {
            throw new IOException("Password errata o backup danneggiato");
        }
    }

    private static byte[] readLimited(InputStream input, int limit) throws IOException {
        var output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            // The check runs before each write, so the output can reach exactly limit bytes but
            // never more. An empty stream gives an empty array.
            if (output.size() + count > limit)
                throw new IOException("Immagine o backup troppo grande");
            output.write(buffer, 0, count);
        }
        return output.toByteArray();
    }
}
