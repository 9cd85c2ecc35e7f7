/*
 * Builds the track info for a stream item from server metadata, then removes dialog 3 and shows
 * dialog 2. Valid metadata adds the stream title under the item title, plus a status block.
 * Missing metadata leaves only the item title. Artist, album and year are always blank.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamMetadataCallback9 implements MetadataListener {

	private final Audio77090 audio;
	private final AudioItem pendingItem;

	StreamMetadataCallback9(final Audio77090 audio, final AudioItem item) {
		this.audio = audio;
		pendingItem = item;
	}

	@Override
	public final void onStreamMetadata(final StreamMetadata metadata) {
		audio.removeDialog(3);
		audio.clearTrackInfo();

		// The comparison with StreamMetadata.emptyMetadata() is by reference, not by content.
		if (metadata != null && metadata != StreamMetadata.emptyMetadata()) {
			final String lineSeparator = System.getProperty("line.separator");

			// Example: item title Radio with stream title Song gives Radio, two line breaks, then
			// Song; an empty stream title leaves just Radio.
			if (metadata.getStreamTitle().length() > 0) {
				audio.trackInfoTitle = pendingItem.getTitle() + lineSeparator + lineSeparator
						+ metadata.getStreamTitle();
			}
			else {
				audio.trackInfoTitle = pendingItem.getTitle();
			}

			// Any nonzero status reads online. The following lines give current and unique
			// listeners, then peak, max and bitrate, each on its own line.
			audio.trackInfoShoutcast = (metadata.getStatus() != 0 ?
					audio.getString(R.string.metadata_status_online)
					: audio.getString(R.string.metadata_status_offline)) + lineSeparator + audio.getString(
					R.string.metadata_current_listeners, metadata
					.getCurrentListeners(), metadata
					.getUniqueListeners()) + lineSeparator + audio.getString(
					R.string.metadata_peak_listeners, metadata
					.getPeakListeners()) + lineSeparator + audio.getString(
					R.string.metadata_max_listeners, metadata
					.getMaxListeners()) + lineSeparator + audio.getString(
					R.string.metadata_bitrate, metadata.getBitrate());
		}
		else {
			audio.trackInfoTitle = pendingItem.getTitle();
			audio.trackInfoShoutcast = "";
		}

		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";

		audio.trackInfoDescription = pendingItem.getDescription();

		audio.prepareTrackInfoDialog();
		audio.showingTrackInfo = true;
		audio.resetTrackInfoState();
		audio.showDialog(2);
	}
}
