/*
 * Removes dialog 3, fills the player's track-info fields with only this track's title and URL,
 * then shows dialog 2 with showingTrackInfo set.
 */
package com.lanrera.fullmp3.tatadev;

final class ApplyTrackInfoTask implements Runnable {
	final Audio77149 player;
	final AudioItem track;

	ApplyTrackInfoTask(Audio77149 player, AudioItem track) {
		this.player = player;
		this.track = track;
	}

	@Override
	public final void run() {
		player.removeDialog(3);


		Audio77149.resetTrackInfoState(player);
		Audio77149.updateTrackInfoState(player);
		player.trackInfoTitle = this.track.getTitle();
		// The other fields are blanked so that nothing from an earlier track remains.
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoUrl = this.track.getUrl();
		Audio77149.prepareTrackInfoDialog(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
