/*
 * Fills Audio77143's stream-info fields from a TrackInfo result for the given track, then shows
 * dialog 2. The title and URI come from the track. Artist, album and year come from the result, or
 * are blank when it is null, and the shoutcast field is always blank.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamTrackInfoCallback implements TrackInfoListener2 {
	final Audio77143 player;
	final AudioItem track;

	StreamTrackInfoCallback(Audio77143 p, AudioItem t) {
		player = p;
		track = t;
	}

	@Override
	public final void onTrackInfo(TrackInfo meta) {
		player.removeDialog(3);
		player.clearTrackInfo();
		player.streamTitle = track.getTitle();
		if (meta != null) {
			player.streamArtist = meta.getArtist();
			player.streamAlbum = meta.getAlbum();
			player.streamYear = meta.getYear();
		} else {
			player.streamArtist = "";
			player.streamAlbum = "";
			player.streamYear = "";
		}
		player.streamShoutcastName = "";
		player.streamDescription = track.getUri();
		player.prepareTrackInfo();
		player.showingStreamInfo = true;
		player.resetTrackInfoState();
		player.showDialog(2);
	}
}
