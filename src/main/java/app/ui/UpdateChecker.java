/*
 * Fetches a version JSON on the calling thread, validates it, and posts an UpdateCheckTask to the
 * UI thread. The task receives the remote and installed version codes, the version name, and the
 * chosen APK URL and SHA-256. If anything fails, SelectionRunnable kind 8 is posted only when
 * notify is set. MailAppUtils.updateChecking is reset to false in every case by the outer finally.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONObject;

public final class UpdateChecker implements Runnable {

    public final long timestamp;
    public final Activity activity;
    public final boolean notify;

    public UpdateChecker(long timestamp, Activity activity, boolean notify) {
        this.timestamp = timestamp;
        this.activity = activity;
        this.notify = notify;
    }

    @Override
    public final void run() {
        try {
            Activity activity = this.activity;
            try {
                // The timestamp goes into the query string; it is also saved as last_check once
                // the response passes validation.
                HttpURLConnection connection = MailAppUtils.openUpdateConnection("https://downloads.example/files/mailapp-version.json?t=" + timestamp);
                byte[] data;
                try (InputStream in = connection.getInputStream()) {
                    data = AppUtils.readSmallChunk(in);
                } finally {
                    connection.disconnect();
                }
                // The size limit is checked after the body has been read, and rejects anything
                // over 16,384 bytes.
                if (data.length > 16_384) throw new IllegalStateException("Risposta troppo grande");
                JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
                int versionCode = json.getInt("versionCode");
                String versionName = json.getString("versionName");
                String apkUrl = json.getString("apkUrl");
                // Hashes are lowercased so uppercase hex still passes the lowercase-only pattern
                // below.
                String sha256 = json.getString("sha256").toLowerCase(Locale.ROOT);
                // The first supported ABI with its own variant wins.
                for (String abi : Build.SUPPORTED_ABIS) {
                    JSONObject variants = json.optJSONObject("apkVariants");
                    JSONObject variant = variants == null ? null : variants.optJSONObject(abi);
                    if (variant != null) {
                        apkUrl = variant.getString("apkUrl");
                        sha256 = variant.getString("sha256").toLowerCase(Locale.ROOT);
                        break;
                    }
                }
                // The URL must use the expected prefix and end in .apk, the hash must be 64 hex
                // digits, the version code positive, and the name at most 32 characters.
                if (!apkUrl.startsWith("https://downloads.example/files/MailApp") || !apkUrl.endsWith(".apk") || !sha256.matches("[0-9a-f]{64}") || versionCode <= 0 || versionName.length() > 32)
                    throw new IllegalStateException("Dati aggiornamento non validi");
                PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                // getLongVersionCode is only available from API 28; older releases use the int
                // versionCode field.
                long currentVersionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
                activity.getSharedPreferences("updates", Context.MODE_PRIVATE).edit().putLong("last_check", timestamp).apply();
                activity.runOnUiThread(new UpdateCheckTask(activity, versionCode, currentVersionCode, notify, versionName, sha256, apkUrl));
            } catch (Exception ignored) {
                if (notify) activity.runOnUiThread(new tasks.SelectionRunnable(activity, 8));
            }
        } finally {
            MailAppUtils.updateChecking = false;
        }
    }
}
