/*
 * Turns a stream's metadata into the strings the track info dialog reads from activity fields, so
 * every field is set before showDialog(2) runs last; it keeps only the activity and item given to
 * the constructor.
 */
package com.lanrera.fullmp3.tatadev;

/**
 * Fills the track info of Audio77083 from a live stream's metadata and then replaces the progress
 * dialog (3) with the track info dialog (2). Without metadata only the track title is shown.
 */
final class Audio77083StreamInfoCallback implements MetadataListener {
	final Audio77083 activity;
	final AudioItem item;

	Audio77083StreamInfoCallback(final Audio77083 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamMetadata(final StreamMetadata metadata) {
		activity.removeDialog(3);
		Audio77083.resetTrackInfo(activity);
		// Compared by reference: only the object returned by emptyMetadata counts as having no
		// metadata.
		if (metadata != null && metadata != StreamMetadata.emptyMetadata()) {
			String separator = System.getProperty("line.separator");
			// Example: title "Radio" with stream title "Song" gives "Radio", two line separators,
			// then "Song"; an empty stream title leaves just "Radio".
			activity.trackInfoTitle = metadata.getStreamTitle().length() > 0
					? item.getTitle() + separator + separator + metadata.getStreamTitle() : item.getTitle();
			// Status 0 reads offline and any other value online; the listener and bitrate lines
			// follow, each after a separator.
			activity.trackInfoShoutcast = (metadata.getStatus() != 0
					? activity.getString(R.string.metadata_status_online)
					: activity.getString(R.string.metadata_status_offline))
					+ separator + activity.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())
					+ separator + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
					+ separator + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
					+ separator + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		// For a stream the description field shows the item's URI.
		activity.trackInfoDescription = item.getUri();
		Audio77083.clearTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		Audio77083.clearInfoTask(activity);
		Audio77083.clearGettingTrackInfo(activity);
		activity.showDialog(2);
	}
}
