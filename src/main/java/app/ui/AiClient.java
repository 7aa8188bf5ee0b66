package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Gemini REST client: one request at a time, cancellable from another thread.
public final class AiClient {
    public static final String BASE_URL = "https://generativelanguage.googleapis.com/v1beta/";

    public volatile boolean cancelled;
    public volatile HttpURLConnection connection;

    // generateContent with a system instruction; returns the joined text parts of the first candidate.
    public final String complete(String apiKey, String model, String systemPrompt, String text) throws IOException, JSONException {
        JSONObject body = new JSONObject();
        if (systemPrompt != null && !systemPrompt.isEmpty())
            body.put("system_instruction", new JSONObject().put("parts", new JSONArray().put(new JSONObject().put("text", systemPrompt))));
        body.put("contents", new JSONArray().put(new JSONObject().put("role", "user")
                .put("parts", new JSONArray().put(new JSONObject().put("text", text == null ? "" : text)))));
        JSONObject response = post(apiKey, BASE_URL + "models/" + URLEncoder.encode(model, "UTF-8") + ":generateContent", body, 2 * 1024 * 1024);
        JSONArray candidates = response.optJSONArray("candidates");
        StringBuilder result = new StringBuilder();
        JSONObject content = candidates == null || candidates.length() == 0 ? null : candidates.getJSONObject(0).optJSONObject("content");
        JSONArray parts = content == null ? null : content.optJSONArray("parts");
        if (parts != null) for (int i = 0; i < parts.length(); i++) {
            JSONObject part = parts.getJSONObject(i);
            if (!part.optBoolean("thought", false)) result.append(part.optString("text", ""));
        }
        String answer = result.toString().trim();
        if (answer.isEmpty()) throw new IOException("Risposta Gemini vuota");
        return answer;
    }

    // Interactions API request (model, input, response_format…); large = audio answers may be big.
    public final JSONObject send(String apiKey, JSONObject body, boolean large) throws IOException, JSONException {
        return post(apiKey, BASE_URL + "interactions", body, large ? 32 * 1024 * 1024 : 2 * 1024 * 1024);
    }

    public final JSONObject post(String apiKey, String url, JSONObject body, int limit) throws IOException, JSONException {
        if (apiKey == null || apiKey.isEmpty()) throw new GeminiHttpException(401);
        if (cancelled) throw new InterruptedIOException("Richiesta annullata");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        connection = conn;
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(120000);
            conn.setInstanceFollowRedirects(false);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("x-goog-api-key", apiKey);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) throw new GeminiHttpException(status);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[16384];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    if (data.size() + read > limit) throw new IOException("Risposta Gemini troppo grande");
                    data.write(buffer, 0, read);
                }
            }
            if (cancelled) throw new InterruptedIOException("Richiesta annullata");
            return new JSONObject(new String(data.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            if (cancelled) throw new InterruptedIOException("Richiesta annullata");
            throw e;
        } finally {
            connection = null;
            conn.disconnect();
        }
    }

    public final void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) conn.disconnect();
    }

    // Stops the running request; the client stays usable for later requests.
    public final void release() {
        HttpURLConnection conn = connection;
        if (conn != null) conn.disconnect();
    }
}
