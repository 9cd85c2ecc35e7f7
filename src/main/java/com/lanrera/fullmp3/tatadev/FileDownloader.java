package com.lanrera.fullmp3.tatadev;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Downloads FROM_URI over HTTP(S) to TO_PATH, one request at a time, and broadcasts DOWNLOADING,
 * then DOWNLOADED, CANCELLED or ERROR. The file is written next to TO_PATH and moved there only
 * when complete, so TO_PATH never holds a partial download. A response whose MIME type is in
 * UNACCEPTABLE_MIME_TYPES (an HTML page in place of audio) is an error.
 */
public class FileDownloader extends IntentService {
	/**
	 * The URI of the download in progress and whether a CANCEL for it has arrived. CANCEL is read
	 * in onStartCommand on the main thread, while the download runs on the worker thread.
	 */
	private volatile String currentUri;
	private volatile boolean cancelled;

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL has to be seen here: queued behind the download, it would come too late.
		if (intent != null && "com.lanrera.fullmp3.tatadev.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			String fromUri = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI");
			if (fromUri != null && fromUri.equals(currentUri)) {
				cancelled = true;
			}
		}
		// The CANCEL intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || "com.lanrera.fullmp3.tatadev.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			return;
		}
		String fromUri = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.TO_PATH");
		cancelled = false;
		currentUri = fromUri;
		try {
			download(fromUri, toPath, intent.getStringExtra("com.lanrera.fullmp3.tatadev.extra.ACCEPT_HEADER"),
					intent.getStringArrayListExtra("com.lanrera.fullmp3.tatadev.extra.UNACCEPTABLE_MIME_TYPES"),
					intent.getBooleanExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", false));
		}
		finally {
			currentUri = null;
		}
	}

	private void download(String fromUri, String toPath, String acceptHeader, ArrayList<String> unacceptableMimeTypes, boolean autoplay) {
		File part = new File(toPath + ".part");
		broadcast("com.lanrera.fullmp3.tatadev.FileDownloader.broadcast.DOWNLOADING", fromUri, toPath);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(fromUri).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (acceptHeader != null) {
				connection.setRequestProperty("Accept", acceptHeader);
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				broadcastError(fromUri, toPath, "HTTP " + code + " " + connection.getResponseMessage());
				return;
			}
			String contentType = connection.getContentType();
			if (contentType != null && unacceptableMimeTypes != null) {
				String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
				if (unacceptableMimeTypes.contains(mimeType)) {
					broadcastError(fromUri, toPath, "Unacceptable MIME type " + mimeType);
					return;
				}
			}
			InputStream in = connection.getInputStream();
			// Stays -1 only when the whole body was read; a cancel stops the loop before that.
			int count = 0;
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				while (!cancelled && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			}
			finally {
				out.close();
				in.close();
			}
			if (count != -1) {
				part.delete();
				broadcast("com.lanrera.fullmp3.tatadev.FileDownloader.broadcast.CANCELLED", fromUri, toPath);
				return;
			}
			if (!part.renameTo(new File(toPath))) {
				throw new IOException("Cannot move the download to " + toPath);
			}
			Intent intent = broadcastIntent("com.lanrera.fullmp3.tatadev.FileDownloader.broadcast.DOWNLOADED", fromUri, toPath);
			intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUTOPLAY", autoplay);
			sendBroadcast(intent);
		}
		catch (IOException e) {
			part.delete();
			broadcastError(fromUri, toPath, e.toString());
		}
		finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private Intent broadcastIntent(String action, String fromUri, String toPath) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.lanrera.fullmp3.tatadev.extra.FROM_URI", fromUri);
		intent.putExtra("com.lanrera.fullmp3.tatadev.extra.TO_PATH", toPath);
		return intent;
	}

	private void broadcast(String action, String fromUri, String toPath) {
		sendBroadcast(broadcastIntent(action, fromUri, toPath));
	}

	private void broadcastError(String fromUri, String toPath, String message) {
		Intent intent = broadcastIntent("com.lanrera.fullmp3.tatadev.FileDownloader.broadcast.ERROR", fromUri, toPath);
		intent.putExtra("com.lanrera.fullmp3.tatadev.extra.ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}
}
