/*
 * Runs after a TTS event for one utterance and does nothing if the manager has moved on to another
 * utterance id. In mode 0 it clears the id and speaks the next chunk, but only if the manager is
 * not stopped and still has a callback. Any other mode finishes the manager with code 2.
 */
package app.ui;

import java.util.Objects;

public final class DelayedCacheTask implements Runnable {

	public final int mode;
	public final TtsProgressListener owner;
	public final String key;

	public DelayedCacheTask(TtsProgressListener owner, String key, int mode) {
		this.mode = mode;
		this.owner = owner;
		this.key = key;
	}

	@Override
	public final void run() {
		int mode = this.mode;
		switch (mode) {
			case 0:
				TtsManager manager = owner.manager;
				String id = manager.utteranceId;
				if (Objects.equals(key, id) && !manager.stopped && manager.callback != null) {
					manager.utteranceId = null;
					manager.chunkIndex++;
					manager.speakNextChunk();
				}
				break;
			default:
				TtsManager ttsManager = owner.manager;
				String currentId = ttsManager.utteranceId;
				if (Objects.equals(key, currentId)) {
					ttsManager.finish(2);
				}
		}
	}
}
