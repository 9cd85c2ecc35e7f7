/*
 * Fills the track-info fields from a loaded result and shows dialog 2 after removing dialog 3. The
 * title and URL always come from the item, and the shoutcast field is always empty.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoLoadedHandler implements TrackInfoListener2 {

	private final Audio77154 activity;
	private final AudioItem item;

	TrackInfoLoadedHandler(Audio77154 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo result) {
		activity.removeDialog(3);
		activity.resetTrackInfo();
		activity.trackInfoTitle = item.getTitle();

		// A null result leaves artist, album and year blank instead of failing.
		if (result != null) {
			activity.trackInfoArtist = result.getArtist();
			activity.trackInfoAlbum = result.getAlbum();
			activity.trackInfoYear = result.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}

		activity.trackInfoShoutcast = "";
		activity.trackInfoUrl = item.getUrl();
		activity.showTrackInfoFields();
		activity.showingTrackInfo = true;
		activity.refreshTrackInfoViews();
		activity.showDialog(2);
	}
}
