/*
 * Fetches a JSON changelog over HTTP and turns it into plain text, or shows an error dialog if
 * that fails. Mode 0 downloads and parses the file and hands the result back through
 * runOnUiThread. The text goes to an l_2 instance together with the progress dialog. On any
 * failure it schedules a new instance of this class in mode 1, which dismisses the progress dialog
 * and shows an error alert.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import androidx.emoji2.text.l_2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChangelogTask implements Runnable {

    public final MainActivity activity;
    public final android.app.ProgressDialog progressDialog;
    public final int mode;

    public ChangelogTask(MainActivity activity, android.app.ProgressDialog progressDialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        // Mode 0 downloads and formats the changelog; any other mode shows the error dialog.
        switch (mode) {
            case 0:
            MainActivity activity = this.activity;
            android.app.ProgressDialog progressDialog = this.progressDialog;
            HttpURLConnection connection = null;
            try {
                // The current time in the query, together with disabling caches below, makes every
                // request a distinct URL, so no cached copy is returned.
                String url = "https://updates.example/files/app-changelog.json?t=" + System.currentTimeMillis();
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(12000);
                connection.setUseCaches(false);
                // Redirects are not followed, so a 3xx response fails the 200 check below and ends
                // in the error dialog.
                connection.setInstanceFollowRedirects(false);
                if (connection.getResponseCode() != 200) throw new IOException("HTTP " + connection.getResponseCode());
                byte[] jsonRaw;
                try (java.io.InputStream is = connection.getInputStream()) {
                    jsonRaw = AppUtils.readLargeChunk(is);
                }
                // The 64 KiB limit is checked only after the whole body has been read, so an
                // oversized file is rejected before it is parsed.
                if (jsonRaw.length > 65536) throw new IOException("File troppo grande");
                JSONArray versions = new JSONObject(new String(jsonRaw, StandardCharsets.UTF_8)).getJSONArray("versions");
                String lang = activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < versions.length(); i++) {
                    JSONObject entry = versions.getJSONObject(i);
                    sb.append("GuruMail ").append(entry.getString("versionName")).append("\n");
                    Object changesObj = entry.get("changes");
                    JSONArray changes;
                    // "changes" may be an object keyed by language or a plain array. For an
                    // object, an Italian locale picks "it" and any other locale picks "en",
                    // falling back to "it" before failing. Any other type fails the cast and lands
                    // in the catch.
                    if (changesObj instanceof JSONObject) {
                        JSONObject c = (JSONObject) changesObj;
                        changes = c.optJSONArray("it".equals(lang) ? "it" : "en");
                        if (changes == null) changes = c.optJSONArray("it");
                        if (changes == null) throw new JSONException("Changelog unavailable");
                    } else {
                        changes = (JSONArray) changesObj;
                    }
                    for (int j = 0; j < changes.length(); j++) sb.append("• ").append(changes.getString(j)).append("\n");
                    // A blank line separates versions but none follows the last. For example,
                    // version A with changes x and y and version B with z give: header A, "• x",
                    // "• y", an empty line, header B, "• z".
                    if (i + 1 < versions.length()) sb.append("\n");
                }
                activity.runOnUiThread(new l_2(activity, progressDialog, sb, 15));
            } catch (Exception e) {
                // Every exception, including JSON and cast errors, ends in the error dialog.
                activity.runOnUiThread(new ChangelogTask(activity, progressDialog, 1));
            } finally {
                if (connection != null) connection.disconnect();
            }
            break;
            default:
            MainActivity mailActivity = this.activity;
            android.app.ProgressDialog mailProgressDialog = this.progressDialog;
            mailProgressDialog.dismiss();
            new ActivityAlertBuilder(mailActivity, mailActivity)
                    .setTitle(R.string.error_title)
                    .setMessage(R.string.check_changelog_error)
                    .setPositiveButton(R.string.ok, new MenuClickListener(mailActivity, 14))
                    .show();
            break;
        }
    }
}
