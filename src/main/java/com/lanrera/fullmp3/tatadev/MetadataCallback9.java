package com.lanrera.fullmp3.tatadev;

/**
 * Builds the dialog-2 text for a stream from its metadata, or from the item alone when metadata is
 * null or equals StreamMetadata.a().
 */
final class MetadataCallback9 implements MetadataListener {
	final Audio77185 activity;
	final AudioItem item;

	MetadataCallback9(final Audio77185 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void a(final StreamMetadata info) {
		activity.removeDialog(3);
		activity.clearTask();
		if (info != null && info != StreamMetadata.a()) {
			final String separator = System.getProperty("line.separator");
			// A non-empty h() goes below the title after a blank line: title, separator,
			// separator, h().
			if (info.h().length() > 0) {
				activity.trackInfoTitle = item.c() + separator + separator + info.h();
			} else {
				activity.trackInfoTitle = item.c();
			}
			// Five lines joined by the platform line separator: online or offline by c() being
			// nonzero, then current, peak and max listeners, and bitrate.
			activity.trackInfoShoutcast = (info.c() != 0 ? activity.getString(
					R.string.metadata_status_online) : activity.getString(
					R.string.metadata_status_offline)) + separator
					+ activity.getString(R.string.metadata_current_listeners,
							info.b(), info.f()) + separator
					+ activity.getString(R.string.metadata_peak_listeners,
							info.d()) + separator + activity.getString(
					R.string.metadata_max_listeners, info.e()) + separator
					+ activity.getString(R.string.metadata_bitrate,
							info.g());
		} else {
			activity.trackInfoTitle = item.c();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoUrl = item.d();
		activity.resetTrackInfoScrollPosition();
		activity.showingTrackInfo = true;
		activity.clearItem();
		activity.showDialog(2);
	}
}
