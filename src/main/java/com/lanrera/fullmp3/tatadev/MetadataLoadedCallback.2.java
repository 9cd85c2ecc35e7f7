/*
 * Receives stream metadata for an item, fills the activity's info fields from it, and replaces
 * dialog 3 with dialog 2 showing the result. The dialog is removed and the fields are reset first,
 * so leftovers from an earlier lookup are cleared before new values are written.
 */
package com.lanrera.fullmp3.tatadev;

class MetadataLoadedCallback implements MetadataListener
{

	MetadataLoadedCallback(Audio77113 enclosing_activity,
						   AudioItem item) {
		activity = enclosing_activity;
		this.item = item;
	}

	public void onStreamMetadata(StreamMetadata metadata)
	{

		activity.removeDialog(3);
		activity.resetTrackInfo();

		// A null result or the shared empty instance falls back to the item title and a blank
		// status.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			
			String eol = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0) {
				
				activity.infoTitle = item.getTitle() + eol + eol + metadata.getSongTitle();
			} else {

				activity.infoTitle = item.getTitle();
			}
			
			// Builds five lines joined by the platform line separator: online or offline from a
			// nonzero status, then current and unique listeners, peak, max and bitrate.
			activity.infoStatus = (metadata.getStatus() != 0
								? activity.getString(R.string.metadata_status_online)
								: activity.getString(R.string.metadata_status_offline)) + eol +
					activity.getString(R.string.metadata_current_listeners,
							  metadata.getCurrentListeners(), metadata.getUniqueListeners()) + eol +
					activity.getString(R.string.metadata_peak_listeners,
							  metadata.getPeakListeners()) + eol +
					activity.getString(R.string.metadata_max_listeners,
							  metadata.getMaxListeners()) + eol +
					activity.getString(R.string.metadata_bitrate,
							  metadata.getBitrate());
		} else {

			activity.infoTitle = item.getTitle();
			activity.infoStatus = "";
		}

		// The stream path has no artist, album or year, so these stay blank whichever branch ran.
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";
		activity.infoLocation = item.getLocation();
		activity.prepareTrackDialog();

		activity.infoDialogShown = true;
		activity.clearPendingState();
		activity.showDialog(2);
	}

	private Audio77113 activity;
	private AudioItem item;
}
