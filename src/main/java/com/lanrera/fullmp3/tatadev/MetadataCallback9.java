package com.lanrera.fullmp3.tatadev;

/**
 * Builds the dialog-2 text for a stream from its metadata, or from the item alone when metadata is
 * null or equals StreamMetadata.emptyMetadata().
 */
final class MetadataCallback9 implements MetadataListener {
	final Audio77185 activity;
	final AudioItem item;

	MetadataCallback9(final Audio77185 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamMetadata(final StreamMetadata info) {
		activity.removeDialog(3);
		activity.clearTrackInfo();
		if (info != null && info != StreamMetadata.emptyMetadata()) {
			final String separator = System.getProperty("line.separator");
			// A non-empty stream title goes below the title after a blank line: title, separator,
			// separator, stream title.
			if (info.getStreamTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + separator + separator + info.getStreamTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			// Five lines joined by the platform line separator: online or offline by the status being
			// nonzero, then current, peak and max listeners, and bitrate.
			activity.trackInfoShoutcast = (info.getStatus() != 0 ? activity.getString(
					R.string.metadata_status_online) : activity.getString(
					R.string.metadata_status_offline)) + separator
					+ activity.getString(R.string.metadata_current_listeners,
							info.getCurrentListeners(), info.getUniqueListeners()) + separator
					+ activity.getString(R.string.metadata_peak_listeners,
							info.getPeakListeners()) + separator + activity.getString(
					R.string.metadata_max_listeners, info.getMaxListeners()) + separator
					+ activity.getString(R.string.metadata_bitrate,
							info.getBitrate());
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getUri();
		activity.prepareTrackInfoDialog();
		activity.showingTrackInfo = true;
		activity.resetTrackInfoState();
		activity.showDialog(2);
	}
}
