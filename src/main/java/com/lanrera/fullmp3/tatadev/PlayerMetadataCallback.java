/*
 * Turns stream metadata for one item into the activity's info fields and opens dialog 2, after
 * removing dialog 3 and clearing infoTask. With usable metadata, the title gains the stream title
 * and a multi-line status block is built from the listener counts and bitrate. Otherwise only the
 * item title is used and the status block is empty.
 */
package com.lanrera.fullmp3.tatadev;

final class PlayerMetadataCallback
  implements MetadataListener {
	final Audio77176 activity;
	final AudioItem item;

	PlayerMetadataCallback(Audio77176 activity, AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamMetadata(StreamMetadata metadata) {
		activity.removeDialog(3);
		activity.infoTask = null;
		// The empty-metadata instance is compared by identity and handled the same way as null.
		if (metadata != null && metadata != StreamMetadata.emptyMetadata()) {
			final String newline = System.getProperty("line.separator");
			// Two line separators set the stream title apart, giving the item title, a blank line,
			// then the stream title. An empty stream title leaves the plain item title.
			if (metadata.getStreamTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getStreamTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			// A nonzero status selects the online string. The current and unique listeners, the
			// peak, the maximum and the bitrate each follow on their own line.
			activity.trackInfoShoutcast = (metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline))
				+ newline + activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newline + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
				+ newline + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newline + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}

		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getUri();

		activity.trackInfoScrollY = 0;

		activity.showingTrackInfo = true;

		activity.trackInfoItem = null;
		activity.showDialog(2);

	}
}
