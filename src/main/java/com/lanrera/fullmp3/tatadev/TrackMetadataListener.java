/*
 * Builds the Audio77157 track-info fields from stream metadata, removes dialog 3 and shows dialog
 * 2. With null or empty metadata only the item title is used and the status text is blank.
 * Otherwise the stream title is added under the item title, and online status, listener counts and
 * bitrate become the status text. Artist, album and year are always blanked, and the description
 * is always the item URI.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackMetadataListener implements MetadataListener {

	TrackMetadataListener(final Audio77157 audio, final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onStreamMetadata(final StreamMetadata streamMetadata) {
		audio.removeDialog(3);

		audio.clearTrackInfo();

		// The empty check uses ==, so only the instance returned by emptyMetadata() matches; an
		// equal but separate object takes the metadata path.
		if ((streamMetadata == null)||(streamMetadata == StreamMetadata.emptyMetadata())) {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		} else {
			final String sep = System.getProperty("line.separator");
			// A blank line separates the two titles, made from two platform separators. An empty
			// stream title leaves only the item title.
			if (streamMetadata.getStreamTitle().length()>0) {
				audio.trackInfoTitle =
					item.getTitle() + sep + sep + streamMetadata.getStreamTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			// The status is online when non-zero and offline otherwise. It is followed by current
			// and unique listeners, peak, max and bitrate, each on its own line.
			audio.trackInfoShoutcast = 
				(streamMetadata.getStatus()!=0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)) + sep +
				audio.getString(
					R.string.metadata_current_listeners,
					streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners()
				) + sep +
				audio.getString(
					R.string.metadata_peak_listeners,
					streamMetadata.getPeakListeners()
				) + sep + 
				audio.getString(
					R.string.metadata_max_listeners,
					streamMetadata.getMaxListeners()
				) + sep +
				audio.getString(
					R.string.metadata_bitrate,
					streamMetadata.getBitrate()
				);
		}

		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getUri();

		audio.prepareTrackInfoDialog();
		audio.showingTrackInfo = true;

		// The reset runs after the fields are filled and showingTrackInfo is raised, right before
		// dialog 2 is requested.
		audio.resetTrackInfoState();

		audio.showDialog(2);

	}

	private final Audio77157 audio;
	private final AudioItem item;

}
