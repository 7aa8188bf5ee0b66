/*
 * Manages a downloadable native translation library. It reads and validates a JSON manifest,
 * fetches files over HTTPS, extracts the library from a zip, checks its SHA-256 against the
 * manifest and loads it with System.load. A shared DownloadState holds the cancel flag and the
 * open connection, and checkCancelled polls that flag between reads. The installed ABI is stored
 * in private preferences and compared with the device ABIs before loading. The volatile
 * engineLoaded flag lets later loads return at once. EXECUTOR runs tasks one at a time on a thread
 * from a daemon thread factory, and MAIN_HANDLER posts work to the main looper.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TranslationEngine {
    private static final String PREFS = "translation-engine";
    private static final String LIBRARY_NAME = "libtranslate_jni.so";
    private static final String MANIFEST_FILE = "gurumail-translation-pack.json";
    /**
     * The caps are 32 KiB (32768 bytes) for any manifest and 32 MiB (33554432 bytes) for the
     * extracted library.
     */
    private static final int MANIFEST_MAX = 32 * 1024;
    private static final int LIBRARY_MAX = 32 * 1024 * 1024;
    public static volatile boolean engineLoaded;
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new DaemonThreadFactory(3));
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static JSONObject readManifest(Context context) throws IOException, JSONException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream input = context.getAssets().open(MANIFEST_FILE)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                // The size is checked before each write, so a 32768-byte manifest passes and one
                // byte more throws.
                if (output.size() + read > MANIFEST_MAX) {
                    throw new IllegalStateException("Manifest locale troppo grande");
                }
                output.write(buffer, 0, read);
            }
        }
        return new JSONObject(output.toString("UTF-8"));
    }

    public static void checkCancelled(final DownloadState state) throws InterruptedException {
        // Tests both the shared cancel flag and the thread's interrupt status, so either setting
        // the flag or interrupting the worker thread stops the work at the next check.
        if (state.cancelled || Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("Download annullato");
        }
    }

    /**
     * Looks up one ABI's expected library hash in the bundled manifest and lowercases it so that
     * it can be compared with toHex output. A value of any length other than 64 throws.
     */
    public static String getLibrarySha256(Context context, String abi) throws IOException, JSONException {
        JSONObject manifest = readManifest(context);
        JSONObject abis = manifest.getJSONObject("abis");
        JSONObject descriptor = abis.optJSONObject(abi);
        if (descriptor == null) {
            throw new IllegalArgumentException("Architettura non valida");
        }
        String expected = descriptor.optString("librarySha256", "").toLowerCase(Locale.ROOT);
        if (expected.length() != 64) {
            throw new IllegalStateException("Hash del motore non disponibile");
        }
        return expected;
    }

    /**
     * Extracts the single library entry to output and then verifies it. Directory entries are
     * skipped, but any other file, or a second copy of the library, throws.
     */
    public static void extractAndVerifyLibrary(File archive, File output, DownloadState state, String expectedSha) throws IOException, InterruptedException, NoSuchAlgorithmException {
        boolean found = false;
        try (ZipInputStream input = new ZipInputStream(new BufferedInputStream(new FileInputStream(archive)))) {
            ZipEntry entry;
            while ((entry = input.getNextEntry()) != null) {
                checkCancelled(state);
                if (entry.isDirectory()) {
                    continue;
                }
                if (found || !LIBRARY_NAME.equals(entry.getName())) {
                    throw new SecurityException("Archivio del componente non valido");
                }
                found = true;
                try (FileOutputStream fileOutput = new FileOutputStream(output)) {
                    byte[] buffer = new byte[32 * 1024];
                    long total = 0;
                    int read;
                    // The running total counts decompressed bytes, so the cap applies to the real
                    // size no matter what the entry header says.
                    while ((read = input.read(buffer)) != -1) {
                        checkCancelled(state);
                        total += read;
                        if (total > LIBRARY_MAX) {
                            throw new SecurityException("Libreria troppo grande");
                        }
                        fileOutput.write(buffer, 0, read);
                    }
                }
            }
        }
        if (!found || output.length() == 0) {
            throw new SecurityException("Libreria mancante nel pacchetto");
        }
        // A hash of any length other than 64 skips hashing and, like a hash mismatch, ends by
        // deleting the output and throwing.
        if (expectedSha.length() == 64) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream input = new BufferedInputStream(new FileInputStream(output))) {
                byte[] buffer = new byte[32 * 1024];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            }
            if (expectedSha.equals(toHex(digest.digest()))) {
                // On a match, the file gets owner read permission and loses write permission for
                // everyone. If either call reports failure, the method throws and leaves the file
                // in place.
                if (!output.setReadable(true, true) || !output.setWritable(false, false)) {
                    throw new SecurityException("Permessi del componente non validi");
                }
                return;
            }
        }
        output.delete();
        throw new SecurityException("Verifica del motore di traduzione non riuscita");
    }

    /**
     * Fetches a remote manifest through openSecureConnection, with the same size cap and cancel
     * checks as elsewhere. Once the connection is open, it is disconnected in finally whether
     * parsing succeeds or fails.
     */
    public static JSONObject fetchManifest(DownloadState state, URL source) throws IOException, InterruptedException, JSONException {
        HttpURLConnection connection = openSecureConnection(state, source);
        try {
            if (connection.getResponseCode() < 200 || connection.getResponseCode() >= 300) {
                throw new IllegalStateException("Server del componente non raggiungibile");
            }
            PlainByteOutputStream output = new PlainByteOutputStream();
            try (InputStream input = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    checkCancelled(state);
                    if (output.size() + read > MANIFEST_MAX) {
                        throw new IllegalStateException("Manifest troppo grande");
                    }
                    output.write(buffer, 0, read);
                }
            }
            return new JSONObject(output.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Writes two lowercase hex digits per byte. Masking with 0xff turns a byte of -1 into "ff"
     * instead of a sign-extended value.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder result = new StringBuilder(bytes.length * 2);
        for (final byte value : bytes) {
            result.append(String.format(Locale.ROOT, "%02x", value & 0xff));
        }
        return result.toString();
    }

    /**
     * Returns the ABI saved at install time if there is one. Otherwise it returns the first device
     * ABI, in system order, that is among the four the manifest covers, or an empty string if none
     * match.
     */
    public static String resolveAbi(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String installed = preferences.getString("abi", "");
        if (!installed.isEmpty()) {
            return installed;
        }
        for (String abi : Build.SUPPORTED_ABIS) {
            if ("arm64-v8a".equals(abi) || "armeabi-v7a".equals(abi) || "x86_64".equals(abi) || "x86".equals(abi)) {
                return abi;
            }
        }
        return "";
    }

    /**
     * Returns true only for exactly 64 hex digits in either case. Null or any other length gives
     * false.
     */
    public static boolean isSha256Hex(final String value) {
        if (value == null || value.length() != 64) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            final char ch = value.charAt(i);
            final boolean valid = (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f')
                    || (ch >= 'A' && ch <= 'F');
            if (!valid) {
                return false;
            }
        }
        return true;
    }

    /**
     * Loads the library from the app's private directory at most once per process. A saved ABI
     * must be one the device supports; an empty saved ABI skips that check.
     */
    public static boolean loadEngine(final Context context) {
        if (engineLoaded) {
            return true;
        }
        File library = new File(context.getDir(PREFS, Context.MODE_PRIVATE), LIBRARY_NAME);
        if (!library.isFile()) {
            return false;
        }
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String installedAbi = preferences.getString("abi", "");
            if (!installedAbi.isEmpty()) {
                boolean currentArchitecture = false;
                for (String abi : Build.SUPPORTED_ABIS) {
                    if (installedAbi.equals(abi)) {
                        currentArchitecture = true;
                        break;
                    }
                }
                if (!currentArchitecture) {
                    return false;
                }
            }
            System.load(library.getAbsolutePath());
            engineLoaded = true;
            return true;
        } catch (UnsatisfiedLinkError | SecurityException ignored) {
            library.delete();
            return false;
        }
    }

    /**
     * Uses a 15 s connect timeout and a 20 s read timeout, and stores the connection in the shared
     * state. Redirects are followed, so the protocol is checked on the final URL after connecting.
     * A non-HTTPS URL or a status outside 200–299 disconnects and throws.
     */
    public static HttpURLConnection openSecureConnection(final DownloadState state, final URL source) throws IOException, InterruptedException {
        checkCancelled(state);
        HttpURLConnection connection = (HttpURLConnection) source.openConnection();
        state.connection = connection;
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(20000);
        connection.setInstanceFollowRedirects(true);
        connection.connect();
        if (!"https".equalsIgnoreCase(connection.getURL().getProtocol())) {
            connection.disconnect();
            throw new SecurityException("Connessione non sicura");
        }
        int status = connection.getResponseCode();
        if (status < 200 || status >= 300) {
            connection.disconnect();
            throw new IllegalStateException("Download non riuscito (HTTP " + status + ")");
        }
        return connection;
    }

    /**
     * Validates a library restored from backup. Null, empty or oversized bytes, or a missing ABI
     * or hash, return false. The stored hash and the hash of the bytes must both equal the bundled
     * manifest's value, or the method throws. Finally, the ABI must be supported by the device.
     */
    public static boolean isBackupEngineValid(Context context, byte[] library, String abi, String expectedSha) throws IOException, NoSuchAlgorithmException, JSONException {
        if (library == null || library.length == 0 || library.length > LIBRARY_MAX || abi == null
                || abi.isEmpty() || expectedSha == null) {
            return false;
        }
        String manifestSha = getLibrarySha256(context, abi);
        // Both the stored hash and the backed-up bytes must match the bundled manifest.
        if (!manifestSha.equals(expectedSha.toLowerCase(Locale.ROOT))) {
            throw new SecurityException("Motore di traduzione nel backup non valido");
        }
        String actualSha = toHex(MessageDigest.getInstance("SHA-256").digest(library));
        if (!manifestSha.equals(actualSha)) {
            throw new SecurityException("Motore di traduzione nel backup non valido");
        }
        for (String supportedAbi : Build.SUPPORTED_ABIS) {
            if (abi.equals(supportedAbi)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires each of the four ABIs to have an HTTPS url, two 64-hex-digit hashes and a positive
     * size. The count check then rejects extra keys: five entries fail even when the four required
     * ones are valid.
     */
    public static void validateManifest(JSONObject root) throws MalformedURLException, JSONException {
        JSONObject abis = root.getJSONObject("abis");
        for (String abi : new String[]{"arm64-v8a", "armeabi-v7a", "x86_64", "x86"}) {
            JSONObject item = abis.optJSONObject(abi);
            if (item == null) {
                throw new IllegalStateException(androidx.activity.f_2.A("Manifest incompleto per ", abi));
            }
            URL source = new URL(item.getString("url"));
            if (!"https".equalsIgnoreCase(source.getProtocol())
                    || !isSha256Hex(item.optString("sha256", ""))
                    || !isSha256Hex(item.optString("librarySha256", ""))
                    || item.optLong("size", -1) <= 0) {
                throw new SecurityException("Manifest del componente non valido");
            }
        }
        if (abis.length() != 4) {
            throw new IllegalStateException("Manifest con architetture non valide");
        }
    }
}
