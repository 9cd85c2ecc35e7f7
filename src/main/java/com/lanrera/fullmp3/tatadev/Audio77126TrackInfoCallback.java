package com.lanrera.fullmp3.tatadev;

/**
 * Fills the track info dialog of Audio77126 from a track's tags and shows it; without tags the
 * artist, album and year stay blank.
 */
final class Audio77126TrackInfoCallback implements TrackInfoListener2 {
	final Audio77126 activity;
	final AudioItem item;

	Audio77126TrackInfoCallback(final Audio77126 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		activity.removeDialog(3);
		Audio77126.clearInfoTask(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
		activity.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
		activity.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getUri();
		Audio77126.clearTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		Audio77126.clearTrackInfoItem(activity);
		activity.showDialog(2);
	}
}
