/*
 * Receives tag data for one item on behalf of an Audio77176 activity. It removes dialog 3, clears
 * infoTask and trackInfoItem, and fills the info fields from the item and the tags. It then resets
 * the saved scroll to the top and opens dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamInfoCallback7
  implements TrackInfoListener2 {
	final Audio77176 activity;
	final AudioItem item;

	StreamInfoCallback7(Audio77176 activity, AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackTags) {
		activity.removeDialog(3);
		activity.infoTask = null;
		activity.trackInfoTitle = item.getTitle();
		// Without tags, artist, album and year become empty strings rather than null.
		if (trackTags != null) {
			activity.trackInfoArtist = trackTags.getArtist();
			activity.trackInfoAlbum = trackTags.getAlbum();
			activity.trackInfoYear = trackTags.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getUri();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoItem = null;
		// Shown last, after onPrepareDialog has every field and the load state is reset.
		activity.showDialog(2);

	}
}
