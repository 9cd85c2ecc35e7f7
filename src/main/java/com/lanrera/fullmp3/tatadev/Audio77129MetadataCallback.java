/*
 * Turns stream metadata for one item into the owner's trackInfo fields and then shows dialog 2 in
 * place of dialog 3. Artist, album and year are always blank, and the description is the item's
 * URI.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77129MetadataCallback implements MetadataListener {
	final Audio77129 owner;
	final AudioItem item;

	Audio77129MetadataCallback(Audio77129 context, AudioItem currentItem) {
		owner = context;
		item = currentItem;
	}

	@Override
	public final void onStreamMetadata(StreamMetadata metadata) {
		owner.removeDialog(3);
		owner.clearTrackInfo();
		// Missing metadata, or the shared empty instance compared by reference, gives a plain
		// title and an empty trackInfoShoutcast.
		if ((metadata == null) || (metadata == StreamMetadata.emptyMetadata())) {
			owner.trackInfoTitle = item.getTitle();
			owner.trackInfoShoutcast = "";
		} else {
			String lineSep = System.getProperty("line.separator");
			// Example: item title "Radio" with stream title "Song" gives "Radio", a blank line,
			// then "Song"; an empty stream title leaves just "Radio".
			if (metadata.getStreamTitle().length() > 0) {
				owner.trackInfoTitle = (item.getTitle() + lineSep + lineSep + metadata
						.getStreamTitle());
			} else {
				owner.trackInfoTitle = item.getTitle();
			}
			// A status of 0 reads as offline and any other value as online. Then come lines for
			// current and unique listeners, peak, max and bitrate, each joined by the platform
			// line separator.
			owner.trackInfoShoutcast = ((metadata.getStatus() != 0 ? owner
					.getString(R.string.metadata_status_online) : owner
					.getString(R.string.metadata_status_offline))
					+ lineSep
					+ owner.getString(R.string.metadata_current_listeners,
							new Object[] { Integer.valueOf(metadata
									.getCurrentListeners()),
									Integer.valueOf(metadata
											.getUniqueListeners()) })
					+ lineSep
					+ owner.getString(R.string.metadata_peak_listeners,
							new Object[] { Integer.valueOf(metadata
									.getPeakListeners()) })
					+ lineSep
					+ owner.getString(R.string.metadata_max_listeners,
							new Object[] { Integer.valueOf(metadata
									.getMaxListeners()) })
					+ lineSep + owner.getString(R.string.metadata_bitrate,
						new Object[] { Integer.valueOf(metadata.getBitrate()) }));
		}

		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";

		owner.trackInfoDescription = item.getUri();
		owner.prepareTrackInfoDialog();
		owner.showingTrackInfo = true;
		owner.resetTrackInfoState();
		owner.showDialog(2);
	}
}
