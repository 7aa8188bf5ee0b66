/*
 * Turns text into speech audio bytes for an AudioPlayer, with an optional byte cache. With caching
 * on, a SHA-256 hex key of apiKey, model and text is looked up in the player's StringLruCache, and
 * a hit is returned at once. Otherwise one request goes through the player's AiClient asking for
 * WAV audio, and the returned audio is Base64-decoded. When caching is on and playback is idle,
 * the bytes are validated and stored before being returned.
 */
package app.ui;

import android.util.Base64;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import media.AudioBytes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SpeechSynthesisCall implements Callable {
    public final AudioPlayer speaker;
    public final boolean useCache;
    public final String apiKey;
    public final String model;
    public final String text;

    @Override
    public Object call() throws IOException, NoSuchAlgorithmException, JSONException {
        AudioPlayer audioPlayer = this.speaker;
        boolean useCache = this.useCache;
        String apiKey = this.apiKey;
        String model = this.model;
        String text = this.text;
        // Checked first so no hashing, cache lookup or request happens while audio is playing.
        if (audioPlayer.playing) {
            throw new InterruptedIOException();
        }
        byte[] cached = null;
        String cacheKey;
        if (useCache) {
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            for (String part : new String[]{apiKey, model, text}) {
                instance.update(part.getBytes(StandardCharsets.UTF_8));
                // A zero byte after each part keeps the boundaries distinct, so "ab"+"c" and
                // "a"+"bc" hash differently.
                instance.update((byte) 0);
            }
            StringBuilder sb = new StringBuilder();
            for (byte value : instance.digest()) {
                // Each byte is masked to 0 to 255 and written as two lowercase hex digits, giving
                // a 64-character key. For example, byte -1 becomes "ff".
                sb.append(String.format(Locale.ROOT, "%02x", 255 & Integer.valueOf(value)));
            }
            cacheKey = sb.toString();
        } else {
            cacheKey = null;
        }
        if (useCache) {
            StringLruCache stringLruCache = audioPlayer.listener;
            // Reads and writes of the cache map lock on the cache object.
            synchronized (stringLruCache) {
                cached = (byte[]) stringLruCache.map.get(cacheKey);
            }
        }

        if (cached != null) {
            return cached;
        }
        AiClient aiClient = audioPlayer.helper;
        // The model name is validated before it is placed in the request body.
        if (!MailAppUtils.isValidModelName(model)) {
            throw new IllegalArgumentException("model");
        }
        JSONArray input = new JSONArray().put(new JSONObject().put("type", "user_input").put("content", new JSONArray().put(new JSONObject().put("type", "text").put("text", text))));
        String audioData = "";
        // Each output of type "audio" overwrites audioData, so the last one wins.
        for (Object item : MailAppUtils.extractModelOutputs(aiClient.send(apiKey, new JSONObject().put("model", model).put("store", false).put("input", input).put("response_format", new JSONObject().put("type", "audio").put("mime_type", "audio/wav")).put("generation_config", new JSONObject().put("speech_config", new JSONArray().put(new JSONObject().put("voice", "Kore")))), true))) {
            JSONObject output = (JSONObject) item;
            if ("audio".equals(output.optString("type"))) {
                audioData = output.optString("data", "");
            }
        }
        // A response with no audio output, or with empty data, is treated as a failure.
        if (audioData.isEmpty()) {
            throw new IOException("response");
        }
        byte[] decoded = Base64.decode(audioData, 0);

        // If playback started during the request, the bytes are returned but not cached.
        if (useCache && !audioPlayer.playing) {
            AudioBytes.validate(decoded);
            StringLruCache stringLruCache2 = audioPlayer.listener;
            synchronized (stringLruCache2) {
                // An array larger than maxSize is skipped, since no amount of eviction could make
                // it fit.
                if (decoded.length <= stringLruCache2.maxSize) {
                    byte[] previous = (byte[]) stringLruCache2.map.put(cacheKey, decoded);

                    // size tracks the total bytes stored, and replacing a key subtracts the old
                    // array's length. Example: size 500, storing 300 bytes over an old 200 gives
                    // 600.
                    stringLruCache2.size = (stringLruCache2.size + decoded.length) - (previous == null ? 0 : previous.length);
                    Iterator it = stringLruCache2.map.entrySet().iterator();
                    // Evict the oldest entries until the cache fits its limit again.
                    while (stringLruCache2.size > stringLruCache2.maxSize && it.hasNext()) {
                        stringLruCache2.size -= ((byte[]) ((Map.Entry) it.next()).getValue()).length;
                        it.remove();
                    }
                }
            }
        }
        return decoded;
    }

    public SpeechSynthesisCall(AudioPlayer audioPlayer, boolean useCache, String apiKey, String model, String text) {
        this.speaker = audioPlayer;
        this.useCache = useCache;
        this.apiKey = apiKey;
        this.model = model;
        this.text = text;
    }
}
