/*
 * Shows dialog 2 for the item, with the title and URI taken from it. Artist, album and year come
 * from trackInfo, or are empty strings when it is null. The stream text is always empty, and
 * dialog 3 is removed first.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamInfoCallback9 implements TrackInfoListener2 {
	final Audio77185 activity;
	final AudioItem item;

	StreamInfoCallback9(final Audio77185 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.clearTrackInfo();
		activity.trackInfoTitle = item.getTitle();
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getUri();
		activity.prepareTrackInfoDialog();
		activity.showingTrackInfo = true;
		activity.resetTrackInfoState();
		activity.showDialog(2);
	}
}
