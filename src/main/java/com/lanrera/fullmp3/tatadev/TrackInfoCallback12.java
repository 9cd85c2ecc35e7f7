/*
 * Receives the looked-up TrackInfo for a track and shows it: it removes dialog 3, resets state,
 * fills in title, URL and, when present, artist, album and year, then prepares and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback12 implements TrackInfoListener2 {
	final Audio77150 player;
	final AudioItem track;

	TrackInfoCallback12(Audio77150 player, AudioItem track) {
		this.player = player;
		this.track = track;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		player.removeDialog(3);
		Audio77150.resetTrackInfoState(player);
		player.trackInfoTitle = this.track.getTitle();
		// A null info leaves artist, album and year empty instead of failing.
		if (info != null) {
			player.trackInfoArtist = info.getArtist();
			player.trackInfoAlbum = info.getAlbum();
			player.trackInfoYear = info.getYear();
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		player.trackInfoShoutcast = "";
		player.trackInfoUrl = this.track.getUrl();
		Audio77150.prepareTrackInfoDialog(player);
		player.showingTrackInfo = true;
		Audio77150.updateTrackInfoState(player);
		player.showDialog(2);
	}
}
