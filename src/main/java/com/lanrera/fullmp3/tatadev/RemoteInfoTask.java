package com.lanrera.fullmp3.tatadev;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote (http) track with MediaMetadataRetriever. Any failure gives
 * TrackInfo.empty().
 */
public final class RemoteInfoTask extends AsyncTask<String, Void, TrackInfo> implements InfoTask {
	/**
	 * Cleared on cancel so the task holds no reference to it and never calls it.
	 */
	private TrackInfoListener2 listener;

	public RemoteInfoTask(final TrackInfoListener2 listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(final String... urls) {
		// Only urls[0] is read.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The overload with headers is the one that accepts a network URL.
			retriever.setDataSource(urls[0], new HashMap<String, String>());
			// As for assets, the album artist stands in for a missing artist tag.
			String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			if (artist == null) {
				artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
			}
			return new TrackMetadataBuilder()
					.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.setArtist(artist)
					.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
					.build();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return TrackInfo.empty();
	}

	@Override
	protected void onPostExecute(final TrackInfo result) {
		// A cancelled task drops its result, and the listener is never called.
		if (!isCancelled() && listener != null) {
			listener.onTrackInfo(result);
		}
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}
}
