/*
 * Builds the stream info dialog on the playlist screen from metadata delivered by a listener. It
 * removes the progress dialog, fills the host's name, status and URL fields, blanks the track
 * fields and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamInfoCallback12 implements MetadataListener {
	final PlaylistActivity host;
	final AudioItem item;

	StreamInfoCallback12(PlaylistActivity host, AudioItem item) {
		this.host = host;
		this.item = item;
	}

	@Override
	public final void onStreamMetadata(final StreamMetadata metadata) {
		host.removeDialog(3);
		PlaylistActivity.resetInfoFields(host);

		// Null and the empty sentinel, compared by identity, both yield just the item name and an
		// empty status.
		if ((metadata != null)
				&& (metadata != StreamMetadata.empty())) {
			final String streamName = metadata.getStreamName();
			String delim = System.getProperty("line.separator");
			// Requires getStreamName to be non-null. With "Radio" and "Jazz" the name is "Radio",
			// a blank line, then "Jazz"; an empty stream name leaves just "Radio".
			if (streamName.length() > 0) {
				host.itemName = item.getName() + delim + delim
						+ streamName;
			} else {
				host.itemName = item.getName();
			}

			// Built as separate lines for online or offline, current and unique listeners, peak,
			// maximum and bitrate. Any nonzero status means online.
			host.streamStatus = ((metadata.getStatus() != 0) ? host
					.getString(R.string.metadata_status_online)
					: host.getString(R.string.metadata_status_offline))
					+ delim
					+ host.getString(
							R.string.metadata_current_listeners,
							new Object[] { metadata.getCurrentListeners(),
									metadata.getUniqueListeners() }) + delim
					+ host.getString(R.string.metadata_peak_listeners,
							new Object[] { metadata.getPeakListeners() }) + delim
					+ host.getString(R.string.metadata_max_listeners,
							new Object[] { metadata.getMaxListeners() }) + delim
					+ host.getString(R.string.metadata_bitrate,
							new Object[] { metadata.getBitrate() });
		} else {
			host.itemName = item.getName();
			host.streamStatus = "";
		}

		// Streams supply no tag data, so the track fields are always cleared.
		host.trackTitle = "";
		host.trackArtist = "";
		host.trackAlbum = "";
		host.itemUrl = item.getUrl();
		// The dialog is prepared and infoShowing set before the state is cleared; dialog 2 is
		// shown last.
		PlaylistActivity.prepareInfoDialog(host);
		host.infoShowing = true;
		PlaylistActivity.clearInfoState(host);
		host.showDialog(2);
	}
}
