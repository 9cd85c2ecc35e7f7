package com.lanrera.fullmp3.tatadev;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the status of a SHOUTcast v1 server for a live stream URL. The server's /7.html page
 * holds one line, "currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,
 * bitrate,songtitle", inside HTML tags. Any failure gives StreamMetadata.emptyMetadata().
 */
public final class StreamInfoTask extends AsyncTask<String, Void, StreamMetadata> implements InfoTask {
	/**
	 * SHOUTcast servers answer browsers (a "Mozilla" agent) with an HTML page, so the request
	 * names itself as a player.
	 */
	private static final String USER_AGENT = "WinampMPEG/5.0";
	private static final int TIMEOUT_MILLIS = 10000;

	/**
	 * Cleared on cancel so the task holds no reference to it and never calls it.
	 */
	private MetadataListener listener;

	public StreamInfoTask(final MetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected StreamMetadata doInBackground(final String... urls) {
		// Only urls[0] is read: the stream's own URL, whose host and port serve /7.html.
		try {
			URL stream = new URL(urls[0]);
			URL status = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
			HttpURLConnection connection = (HttpURLConnection)status.openConnection();
			try {
				connection.setConnectTimeout(TIMEOUT_MILLIS);
				connection.setReadTimeout(TIMEOUT_MILLIS);
				connection.setRequestProperty("User-Agent", USER_AGENT);
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return StreamMetadata.emptyMetadata();
				}
				return parse(readBody(connection.getInputStream()));
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return StreamMetadata.emptyMetadata();
	}

	private static String readBody(final InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Example: "<html><body>3,1,12,100,2,128,Artist - Song, Live</body></html>" gives 3 current
	 * listeners, online, peak 12, max 100, 2 unique, 128 kbps and title "Artist - Song, Live"
	 * (the title is the rest of the line, commas included). Fewer than seven fields or a
	 * non-numeric count gives emptyMetadata().
	 */
	static StreamMetadata parse(final String page) {
		String line = page.replaceAll("<[^>]*>", "").trim();
		String[] fields = line.split(",", 7);
		if (fields.length < 7) {
			return StreamMetadata.emptyMetadata();
		}
		try {
			return new StreamMetadata(
					Integer.parseInt(fields[0].trim()),
					Integer.parseInt(fields[1].trim()),
					Integer.parseInt(fields[2].trim()),
					Integer.parseInt(fields[3].trim()),
					Integer.parseInt(fields[4].trim()),
					Integer.parseInt(fields[5].trim()),
					fields[6].trim());
		} catch (NumberFormatException e) {
			return StreamMetadata.emptyMetadata();
		}
	}

	@Override
	protected void onPostExecute(final StreamMetadata result) {
		// A cancelled task drops its result, and the listener is never called.
		if (!isCancelled() && listener != null) {
			listener.onStreamMetadata(result);
		}
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}
}
