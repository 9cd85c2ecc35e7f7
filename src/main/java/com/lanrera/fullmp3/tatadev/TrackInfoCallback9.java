/*
 * Fills Audio77142's track-info fields from a TrackInfo result and opens dialog 2. The title and
 * URI come from the track. Artist, album and year come from the result, or are empty when it is
 * null, and trackShoutcast is always empty.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback9 implements TrackInfoListener2 {
	final Audio77142 player;
	final AudioItem track;

	TrackInfoCallback9(Audio77142 p, AudioItem t) {
		player = p;
		track = t;
	}

	@Override
	public final void onTrackInfo(TrackInfo meta) {
		player.removeDialog(3);
		player.clearTrackInfo();
		player.trackTitle = track.getTitle();
		if (meta != null) {
			player.trackArtist = meta.getArtist();
			player.trackAlbum = meta.getAlbum();
			player.trackYear = meta.getYear();
		} else {
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackYear = "";
		}
		player.trackShoutcast = "";
		player.trackDescription = track.getUri();
		player.prepareTrackInfo();
		player.showingTrackInfo = true;
		player.resetTrackInfoState();
		player.showDialog(2);
	}
}
