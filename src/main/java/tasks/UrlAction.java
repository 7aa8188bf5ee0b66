package tasks;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.ui.ThrowingTask;

// Account operation on a URL (LinkDialogClickListener, run by MainActivity.runMailOperation):
// mode 5 = List-Unsubscribe one-click (RFC 8058): POST "List-Unsubscribe=One-Click" to the https address of the header.
public final class UrlAction implements ThrowingTask {
    public final String url;
    public final int mode;

    public UrlAction(String url, int mode) {
        this.url = url;
        this.mode = mode;
    }

    @Override
    public final void run() throws IOException {
        switch (this.mode) {
            default: {
                HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
                try {
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream output = connection.getOutputStream()) {
                        output.write("List-Unsubscribe=One-Click".getBytes(StandardCharsets.US_ASCII));
                    }
                    int status = connection.getResponseCode();
                    if (status < 200 || status >= 300) throw new IOException("Risposta HTTP " + status);
                } finally {
                    connection.disconnect();
                }
                return;
            }
        }
    }
}
