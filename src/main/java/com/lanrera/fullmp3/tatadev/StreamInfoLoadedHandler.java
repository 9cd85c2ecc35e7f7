/*
 * Receives stream metadata for a radio item, removes dialog 3 and fills the track-info fields
 * before showing dialog 2. With usable metadata, the stream title is added under the item title
 * and the shoutcast field lists status, listener counts and bitrate, one per line. A null result
 * or the empty-metadata object leaves only the item title and an empty shoutcast field.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamInfoLoadedHandler implements MetadataListener {

	private final Audio77155 activity;
	private final AudioItem item;

	StreamInfoLoadedHandler(Audio77155 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onStreamMetadata(StreamMetadata result) {
		activity.removeDialog(3);
		Audio77155.clearPendingTrackInfoItem(activity);

		// The check is by identity, so only the shared emptyMetadata instance counts as no data.
		if (result != null && result != StreamMetadata.emptyMetadata()) {
			final String newline = System.getProperty("line.separator");

			// Example: item title X and stream title Y give X, two line separators, then Y.
			if (result.getStreamTitle().length() > 0)
				activity.trackInfoTitle = item.getTitle() + newline + newline + result.getStreamTitle();
			else
				activity.trackInfoTitle = item.getTitle();

			final String status;

			// Any nonzero status counts as online; only 0 reads as offline.
			if (result.getStatus() != 0)
				status = activity.getString(R.string.metadata_status_online);
			else
				status = activity.getString(R.string.metadata_status_offline);

				activity.trackInfoShoutcast = status
						+ newline
						+ activity.getString(R.string.metadata_current_listeners,
                    result.getCurrentListeners(), result.getUniqueListeners()) + newline
						+ activity.getString(R.string.metadata_peak_listeners,
                    result.getPeakListeners()) + newline
						+ activity.getString(R.string.metadata_max_listeners,
                    result.getMaxListeners()) + newline
						+ activity
								.getString(R.string.metadata_bitrate, result.getBitrate());
		} else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
		}

		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		// The description holds the item URI in both outcomes.
		activity.trackInfoDescription = item.getUri();
		Audio77155.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		Audio77155.clearTrackInfoTask(activity);
		activity.showDialog(2);
	}
}
