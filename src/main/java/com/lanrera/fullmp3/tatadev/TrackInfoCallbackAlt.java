/*
 * Fills the activity's track fields from the item and the received tag info, then marks the info
 * dialog as showing and opens dialog 2. Dialog 3 is removed first.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallbackAlt implements TrackInfoListener2 {
	final AudioItem item;
	final Audio77163 activity;

	TrackInfoCallbackAlt(Audio77163 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		Audio77163.resetTrackInfo(activity);
		activity.trackName = item.getTitle();
		// When no info arrives, the tag fields fall back to empty strings rather than null.
		if (info != null) {
			activity.trackArtist = info.getArtist();
			activity.trackAlbum = info.getAlbum();
			activity.trackYear = info.getYear();
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackYear = "";
		}
		activity.metadataText = "";
		activity.trackUrl = item.getUrl();
		Audio77163.fillTrackFields(activity);
		activity.infoDialogShowing = true;
		Audio77163.prepareInfoDialog(activity);
		activity.showDialog(2);
	}
}
