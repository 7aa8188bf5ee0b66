/*
 * Loads the changelog with two roles chosen by mode. Mode 0 does blocking network I/O, builds the
 * text from a JSON list of versions and hands it to the UI thread through runOnUiThread. Any other
 * mode replaces the progress dialog with a failure alert. Mode 0 posts a mode-1 instance of this
 * class for each failure, and both instances share the same activity and dialog. The connection is
 * released in the finally block whether loading succeeds or fails.
 */
package app.ui;

import android.app.ProgressDialog;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChangelogLoader implements Runnable {

    public final int mode;
    public final MainActivity activity;
    public final ProgressDialog dialog;

    public ChangelogLoader(MainActivity activity, ProgressDialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                HttpURLConnection connection = null;
                try {
                    // The current time as a query parameter, together with setUseCaches(false),
                    // gives each request a distinct URL, so no cached copy is returned.
                    connection = (HttpURLConnection) new URL("https://vendor.example/files/app-changelog.json?t=" + System.currentTimeMillis()).openConnection();
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(12000);
                    connection.setUseCaches(false);
                    // Redirects are not followed, so a 3xx answer fails the 200 check below and
                    // ends in the failure alert.
                    connection.setInstanceFollowRedirects(false);
                    if (connection.getResponseCode() != 200) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    byte[] responseBody;
                    try (InputStream inputStream = connection.getInputStream()) {
                        // The body is read with a limit argument of 65536 bytes and decoded as
                        // UTF-8 below.
                        responseBody = MailAppUtils.readLimitedResponse(inputStream, 65536);
                    }
                    // Expected shape: an object whose "versions" array holds objects with
                    // "versionName" and "changes". Each "changes" value is either an array of
                    // strings or an object of such arrays keyed by language code.
                    JSONArray versions = new JSONObject(new String(responseBody, StandardCharsets.UTF_8)).getJSONArray("versions");
                    String language = activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
                    StringBuilder changelog = new StringBuilder();
                    int index = 0;
                    while (index < versions.length()) {
                        JSONObject version = versions.getJSONObject(index);
                        changelog.append("ExampleApp ").append(version.getString("versionName")).append("\n");
                        Object changes = version.get("changes");
                        JSONArray changeItems;
                        if (changes instanceof JSONObject) {
                            JSONObject changesObject = (JSONObject) changes;
                            // Italian devices get the "it" list and all others get "en". When that
                            // key is missing the "it" list is tried, and with neither the
                            // JSONException sends control to the failure path.
                            changeItems = changesObject.optJSONArray("it".equals(language) ? "it" : "en");
                            if (changeItems == null) {
                                changeItems = changesObject.optJSONArray("it");
                            }
                            if (changeItems == null) {
                                throw new JSONException("Changelog unavailable");
                            }
                        } else {
                            // A value that is neither an object nor an array makes this cast throw
                            // ClassCastException, which the catch below also handles.
                            changeItems = (JSONArray) changes;
                        }
                        for (int changeIndex = 0; changeIndex < changeItems.length(); changeIndex++) {
                            changelog.append("• ").append(changeItems.getString(changeIndex)).append("\n");
                        }
                        index++;
                        // A blank line separates versions but none follows the last. For example,
                        // two versions with one change each give "ExampleApp 1.1\n•
                        // a\n\nExampleApp 1.0\n• b\n".
                        if (index < versions.length()) {
                            changelog.append("\n");
                        }
                    }
                    activity.runOnUiThread(new androidx.emoji2.text.l_2(activity, dialog, changelog, 15));
                } catch (Exception e) {
                    // HTTP status, timeout, read, JSON and cast failures all end here and are
                    // reported the same way on the UI thread.
                    activity.runOnUiThread(new ChangelogLoader(activity, dialog, 1));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                break;
            default:
                // The progress dialog is closed before the alert is shown; the alert's button gets
                // a MenuClickListener in mode 14.
                dialog.dismiss();
                new ActivityAlertBuilder(activity, activity).setTitle(R.string.news_unavailable).setMessage(R.string.news_load_failed).setPositiveButton(R.string.back, new MenuClickListener(activity, 14)).show();
                break;
        }
    }

}
