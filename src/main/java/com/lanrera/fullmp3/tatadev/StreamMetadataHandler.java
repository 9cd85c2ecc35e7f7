/*
 * Turns stream metadata into the track info fields and shows dialog 2 in place of dialog 3. It
 * clears the old state, builds the title and a multi-line status block, blanks artist, album and
 * year, sets the URL, and resets the track info task.
 */
package com.lanrera.fullmp3.tatadev;

/**
 * Receives the metadata of a stream and shows it in the track info dialog.
 */
final class StreamMetadataHandler implements MetadataListener {

	final PlaybackActivity activity;
	final AudioItem item;

	StreamMetadataHandler(PlaybackActivity parent, AudioItem item) {
		this.activity = parent;
		this.item = item;
	}

	@Override
	public void onStreamMetadata(StreamMetadata metadata) {
		this.activity.removeDialog(3);

		PlaybackActivity.clearTrackInfoState(activity);

		// Missing metadata is detected by null or by identity with the shared empty instance. In
		// that case, only the item title is shown and the status block is empty.
		if (metadata == null || metadata == StreamMetadata.empty()) {
			// No metadata received.
			activity.trackInfoTitle = this.item.getTitle();
			activity.trackInfoShoutcast = "";
		} else {
			String lineSep = System.getProperty("line.separator");
			if (metadata.getStreamTitle().length() > 0) {
				// A non-empty stream title goes below the item title after a blank line; for
				// example, "Radio", separator, separator, "Song".
				activity.trackInfoTitle = this.item.getTitle() + lineSep + lineSep + metadata.getStreamTitle();
			} else {
				activity.trackInfoTitle = this.item.getTitle();
			}
			String status;
			// Any nonzero status counts as online.
			if (metadata.getStatus() != 0) {
				status = activity.getString(R.string.metadata_status_online);
			} else {
				status = activity.getString(R.string.metadata_status_offline);
			}
			// The status block has five lines: online or offline state, current and unique
			// listeners, peak listeners, maximum listeners, and bitrate.
			activity.trackInfoShoutcast =
			  status + lineSep +
			  activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + lineSep +
			  activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + lineSep +
			  activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + lineSep +
			  activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoUrl = this.item.getUrl();

		PlaybackActivity.prepareTrackInfoDialog(activity);

		activity.showingTrackInfo = true;

		// The task is reset only after every field has been filled, just before the dialog is
		// shown.
		PlaybackActivity.resetTrackInfoTask(activity);
		activity.showDialog(2);
	}

}
