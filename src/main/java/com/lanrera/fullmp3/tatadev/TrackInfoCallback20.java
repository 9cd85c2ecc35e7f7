/*
 * Shows dialog 2 in Audio77183, with the title and URL from item.c() and item.d(). Artist, album
 * and year come from trackInfo, or are empty when it is null, and the stream text is always empty.
 * clearTask runs before these fields are filled, and clearItem runs only just before
 * showDialog(2).
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback20 implements TrackInfoListener2 {
	final Audio77183 activity;
	final AudioItem item;

	TrackInfoCallback20(final Audio77183 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.clearTask();
		activity.trackInfoTitle = item.c();
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.c();
			activity.trackInfoAlbum = trackInfo.d();
			activity.trackInfoYear = trackInfo.e();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoUrl = item.d();
		activity.resetTrackInfoScrollPosition();
		activity.showingTrackInfo = true;
		activity.clearItem();
		activity.showDialog(2);
	}
}
