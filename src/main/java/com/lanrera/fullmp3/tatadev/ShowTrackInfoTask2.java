/*
 * Shows Audio77142 track info from the track alone. It removes dialog 3 and clears earlier info,
 * fills the title and URI with the other fields blank, then opens dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoTask2 implements Runnable {
	final Audio77142 player;
	final AudioItem track;

	ShowTrackInfoTask2(Audio77142 p, AudioItem t) {
		player = p;
		track = t;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		player.clearTrackInfo();
		player.resetTrackInfoState();
		player.trackTitle = track.getTitle();
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackYear = "";
		player.trackShoutcast = "";
		player.trackDescription = track.getUri();
		player.prepareTrackInfo();
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
