package com.lanrera.fullmp3.tatadev;

/**
 * Fills the track info fields from the loaded metadata and opens the info dialog.
 */
final class TrackInfoCallback9 implements TrackInfoListener2 {
	final Audio77142 player;
	final AudioItem track;

	TrackInfoCallback9(Audio77142 p, AudioItem t) {
		player = p;
		track = t;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo meta) {
		// Dialog 3 is removed before dialog 2 is shown.
		player.removeDialog(3);
		Audio77142.clearTrackInfo(player);
		player.trackInfoTitle = track.getTitle();
		// Null metadata still shows the dialog, with empty artist, album and year.
		if (meta != null) {
			player.trackInfoArtist = meta.getArtist();
			player.trackInfoAlbum = meta.getAlbum();
			player.trackInfoYear = meta.getYear();
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		player.trackInfoShoutcast = "";
		player.trackInfoUrl = track.getUrl();
		// Prepared before showDialog so the dialog reads the fields set above.
		Audio77142.prepareTrackInfo(player);
		player.showingTrackInfo = true;
		Audio77142.updateTrackInfoState(player);
		player.showDialog(2);
	}
}
