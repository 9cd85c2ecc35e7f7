/*
 * Callback that receives tag info for an item, stores title, artist, album and year on the
 * activity, and shows track-info dialog 2 after removing dialog 3.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback14 implements TrackInfoListener2 {
	final Audio77162 activity;
	final AudioItem item;

	TrackInfoCallback14(Audio77162 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		Audio77162.resetTrackInfo(activity);
		activity.trackName = item.getTitle();
		// A null info still opens the dialog, with artist, album and year left empty.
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
		// The URL and title always come from the item, never from info.
		activity.trackUrl = item.getUrl();
		Audio77162.fillTrackFields(activity);
		activity.infoDialogShowing = true;
		Audio77162.prepareInfoDialog(activity);
		activity.showDialog(2);
	}
}
