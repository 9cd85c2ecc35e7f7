/*
 * Turns stream metadata for an item into the track-info dialog. The waiting dialog is removed, the
 * title and a multi-line stream status text are built, the remaining fields are blanked or set
 * from the item, and the dialog is shown.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamMetadataCallback5 implements MetadataListener {
	StreamMetadataCallback5(Audio77156 activity, AudioItem item) { this.activity = activity; this.item = item; }
	@Override public void onStreamMetadata(StreamMetadata sm) {
		this.activity.removeDialog(Audio77156.DIALOG_GETTING_TRACKINFO_ID);
		this.activity.clearTrackInfo();
		// Null or the empty-metadata object falls back to the item title and an empty stream text.
		if (sm == null || sm == StreamMetadata.emptyMetadata()) {
			this.activity.trackInfoTitle = this.item.getTitle();
			this.activity.trackInfoShoutcast = "";
		} else {
			String ln = System.getProperty("line.separator");
			StringBuilder sb = new StringBuilder();
			// A non-empty stream title goes below the item title after a blank line, for example
			// "Station", two separators, then "Song".
			if (sm.getStreamTitle().length() > 0) {
				this.activity.trackInfoTitle = this.item.getTitle() + ln + ln + sm.getStreamTitle();
			} else {
				this.activity.trackInfoTitle = this.item.getTitle();
			}
			// Status 0 picks the offline string and any other value picks online. The listener
			// counts and bitrate follow as formatted resources joined by the platform line
			// separator, with no trailing separator.
			String onlineStatus = this.activity.getString(sm.getStatus() == 0 ? R.string.metadata_status_offline : R.string.metadata_status_online);
			sb.append(onlineStatus);
			sb.append(ln);
			sb.append(this.activity.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(sm.getCurrentListeners()), Integer.valueOf(sm.getUniqueListeners()) }));
			sb.append(ln);
			sb.append(this.activity.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(sm.getPeakListeners()) }));
			sb.append(ln);
			sb.append(this.activity.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(sm.getMaxListeners()) }));
			sb.append(ln);
			sb.append(this.activity.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(sm.getBitrate()) }));
			this.activity.trackInfoShoutcast = sb.toString();
		}
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		this.activity.prepareTrackInfoDialog();
		this.activity.showingTrackInfo = true;
		this.activity.resetTrackInfoState();
		this.activity.showDialog(Audio77156.DIALOG_TRACKINFO_ID);
	}
	private final Audio77156 activity;
	private final AudioItem item;
}
