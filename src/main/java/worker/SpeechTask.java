package worker;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import app.mail.worker.AccountsCallback;
import app.ui.AudioPlayer;
import app.ui.SpeechSynthesisCall;

import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

// Reads a text aloud with Gemini speech: synthesizes it chunk by chunk and plays the WAV audio
public final class SpeechTask implements Runnable {
    public final int mode;
    public final AudioPlayer player;
    public final String text;
    public final String apiKey;
    public final String model;
    public final AccountsCallback callback;

    public SpeechTask(AudioPlayer player, String text, String apiKey, String model, AccountsCallback callback, int mode) {
        this.mode = mode;
        this.player = player;
        this.text = text;
        this.apiKey = apiKey;
        this.model = model;
        this.callback = callback;
    }

    @Override
    public final void run() {
        AudioPlayer player = this.player;
        try {
            for (Object chunk : chunks(this.text, 1500)) {
                if (player.playing) {
                    throw new InterruptedIOException();
                }
                byte[] wav = (byte[]) new SpeechSynthesisCall(player, true, this.apiKey, this.model, (String) chunk).call();
                play(player, wav);
            }
            this.callback.onSuccess(null);
        } catch (Exception e) {
            this.callback.onFailure(e);
        }
    }

    public static ArrayList chunks(String text, int limit) {
        ArrayList result = new ArrayList();
        int start = 0;
        while (start < text.length()) {
            int end = Math.min(text.length(), start + limit);
            if (end < text.length()) {
                for (int i = end - 1; i > start + limit / 2; i--) {
                    char ch = text.charAt(i);
                    if (ch == '\n' || ch == '.' || ch == '!' || ch == '?' || Character.isWhitespace(ch)) {
                        end = i + 1;
                        break;
                    }
                }
            }
            String part = text.substring(start, end).trim();
            if (!part.isEmpty()) {
                result.add(part);
            }
            start = end;
        }
        return result;
    }

    // Plays 16-bit PCM WAV data; waits while paused, stops when a stop is requested
    public static void play(AudioPlayer player, byte[] wav) throws InterruptedException, InterruptedIOException {
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int channels = 1;
        int sampleRate = 24000;
        int offset = 0;
        int length = wav.length;
        if (wav.length >= 12 && header.getInt(0) == 0x46464952) {
            int pos = 12;
            while (pos + 8 <= wav.length) {
                int id = header.getInt(pos);
                int size = header.getInt(pos + 4);
                if (id == 0x20746d66) {
                    channels = header.getShort(pos + 10);
                    sampleRate = header.getInt(pos + 12);
                } else if (id == 0x61746164) {
                    offset = pos + 8;
                    length = Math.min(size, wav.length - offset);
                    break;
                }
                pos += 8 + size + (size & 1);
            }
        }
        int channelMask = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        AudioTrack track = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                .setAudioFormat(new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(sampleRate).setChannelMask(channelMask).build())
                .setTransferMode(AudioTrack.MODE_STREAM)
                .setBufferSizeInBytes(Math.max(AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT), 8192))
                .build();
        synchronized (player.lock) {
            player.track = track;
        }
        try {
            track.play();
            int written = 0;
            while (written < length) {
                synchronized (player.lock) {
                    while (player.paused && !player.playing) {
                        player.lock.wait();
                    }
                }
                if (player.playing) {
                    throw new InterruptedIOException();
                }
                int n = track.write(wav, offset + written, Math.min(8192, length - written));
                if (n <= 0) {
                    break;
                }
                written += n;
            }
            track.stop();
        } finally {
            synchronized (player.lock) {
                player.track = null;
            }
            track.release();
        }
    }
}
