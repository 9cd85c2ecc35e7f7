/*
 * Callback that turns stream metadata for one AudioItem into the activity's track-info fields and
 * then shows dialog 2. It removes dialog 3 and resets the stored info first. It then builds
 * trackName and a multi-line metadataText from the metadata and clears artist, album and year.
 * Finally it takes trackUrl from the item and fills the fields before the dialog opens.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataCallback6 implements MetadataListener {
	final AudioItem item;
	final Audio77163 activity;

	MetadataCallback6(Audio77163 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamMetadata(StreamMetadata streammetadata) {
		activity.removeDialog(3);
		Audio77163.resetTrackInfo(activity);
		// Null and the shared empty() instance are both treated as no metadata: the item title
		// alone and an empty metadataText.
		if (streammetadata != null && streammetadata != StreamMetadata.empty()) {
			String nl = System.getProperty("line.separator");
			// With a non-empty stream title, the name is the item title, a blank line, then the
			// stream title.
			if (streammetadata.getStreamTitle().length() > 0) {
				activity.trackName = (new StringBuilder()).append(item.getTitle()).append(nl).append(nl).append(streammetadata.getStreamTitle())
					.toString();
			} else {
				activity.trackName = item.getTitle();
			}
			// Five lines joined by the system line separator: online if the status code is nonzero
			// and offline otherwise, then current with unique listeners, peak, max and bitrate,
			// each from a format string resource.
			activity.metadataText = (new StringBuilder()).append(streammetadata.getStatusCode() != 0 ? activity.getString(R.string.metadata_status_online)
				: activity.getString(R.string.metadata_status_offline)).append(nl).append(activity.getString(R.string.metadata_current_listeners, new Object[]{
				Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())})).append(nl).append(activity.getString(R.string.metadata_peak_listeners, new Object[]{
				Integer.valueOf(streammetadata.getPeakListeners())})).append(nl).append(activity.getString(R.string.metadata_max_listeners, new Object[]{
				Integer.valueOf(streammetadata.getMaxListeners())})).append(nl).append(activity.getString(R.string.metadata_bitrate, new Object[]{
				Integer.valueOf(streammetadata.getBitrate())})).toString();
		} else {
			activity.trackName = item.getTitle();
			activity.metadataText = "";
		}
		// Stream metadata carries no tag fields, so artist, album and year are always blank here.
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.trackUrl = item.getUrl();
		Audio77163.fillTrackFields(activity);
		activity.infoDialogShowing = true;
		Audio77163.prepareInfoDialog(activity);
		activity.showDialog(2);
	}
}
