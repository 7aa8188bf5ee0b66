/*
 * Holds the shared state for one audio playback: an audio-file cache, a client, a lock and a
 * single-thread executor. The playing and paused flags and the current AudioTrack are volatile, so
 * the executor thread and the caller see each other's writes.
 */
package app.ui;

import android.media.AudioTrack;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AudioPlayer {

	public final StringLruCache listener;
	public final AiClient helper = new AiClient();

	public final Object lock = new Object();
	public final ExecutorService executor = Executors.newSingleThreadExecutor();
	public volatile boolean playing;
	public volatile boolean paused;
	public volatile AudioTrack track;

	public AudioPlayer(StringLruCache audioFileStore) {
		this.listener = audioFileStore;
	}
}
