package com.lanrera.fullmp3.tatadev;

/**
 * Shows the dialog with only the title and URL, and all other fields blank.
 */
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
		Audio77142.clearTrackInfo(player);
		// The state is updated here before the fields are set, unlike the metadata callbacks.
		Audio77142.updateTrackInfoState(player);
		player.trackInfoTitle = track.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoUrl = track.getUrl();
		Audio77142.prepareTrackInfo(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
