package com.lanrera.fullmp3.tatadev;

/**
 * Shows the dialog with only the title and URL, and all other fields blank.
 */
final class ShowStreamInfoTask implements Runnable {
	final Audio77143 player;
	final AudioItem track;

	ShowStreamInfoTask(Audio77143 p, AudioItem t) {
		player = p;
		track = t;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Audio77143.clearTrackInfo(player);
		// The state is updated here before the fields are set, unlike the metadata callbacks.
		Audio77143.updateTrackInfoState(player);
		player.trackInfoTitle = track.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoUrl = track.getUrl();
		Audio77143.prepareTrackInfo(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
