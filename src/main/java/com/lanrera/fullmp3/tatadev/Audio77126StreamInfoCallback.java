/*
 * Takes a stream's metadata, removes dialog 3 and clears the pending info task, then fills every
 * trackInfo field of the activity and marks it as showing track info before calling showDialog(2).
 * All fields are assigned before the dialog is shown.
 */
package com.lanrera.fullmp3.tatadev;

/**
 * Fills the track info dialog of Audio77126 from a live stream's metadata and shows it; without
 * metadata only the title is shown.
 */
final class Audio77126StreamInfoCallback implements MetadataListener {
	final Audio77126 activity;
	final AudioItem item;

	Audio77126StreamInfoCallback(final Audio77126 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamMetadata(final StreamMetadata metadata) {
		activity.removeDialog(3);
		Audio77126.clearInfoTask(activity);
		// The check for the empty metadata instance is by reference, so only that exact object
		// takes the else branch.
		if (metadata != null && metadata != StreamMetadata.emptyMetadata()) {
			String newline = System.getProperty("line.separator");
			// With title "Radio X" and stream title "Track Y", the text is "Radio X", a blank
			// line, then "Track Y".
			activity.trackInfoTitle = metadata.getStreamTitle().length() > 0
					? item.getTitle() + newline + newline + metadata.getStreamTitle() : item.getTitle();
			// Any nonzero getStatus() counts as online; then one line each for listeners, peak,
			// maximum and bitrate.
			activity.trackInfoShoutcast = (metadata.getStatus() != 0
					? activity.getString(R.string.metadata_status_online)
					: activity.getString(R.string.metadata_status_offline)) + newline
					+ activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
							metadata.getUniqueListeners()) + newline
					+ activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newline
					+ activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newline
					+ activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getUri();
		Audio77126.clearTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		Audio77126.clearTrackInfoItem(activity);
		activity.showDialog(2);
	}
}
