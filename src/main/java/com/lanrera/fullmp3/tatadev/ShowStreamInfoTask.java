/*
 * Shows stream info for a track without metadata. It removes dialog 3 and resets earlier info,
 * sets only the title and URI (the other fields blank), then marks info as showing and opens
 * dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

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
		player.clearTrackInfo();
		player.resetTrackInfoState();
		player.streamTitle = track.getTitle();
		player.streamArtist = "";
		player.streamAlbum = "";
		player.streamYear = "";
		player.streamShoutcastName = "";
		player.streamDescription = track.getUri();
		player.prepareTrackInfo();
		player.showingStreamInfo = true;
		player.showDialog(2);
	}
}
