/*
 * Volatile cancel flag and current connection, readable across threads during a download.
 */
package app.ui;

import java.net.HttpURLConnection;

public final class DownloadState {
	public volatile boolean cancelled;
	public volatile HttpURLConnection connection;
}
