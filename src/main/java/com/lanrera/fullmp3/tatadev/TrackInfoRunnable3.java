/*
 * Shows track info without any lookup result: only the title and the URI as description are
 * filled, and the other fields are left blank. Unlike TrackInfoCallback8, it clears and resets the
 * state before filling the fields, then prepares the dialog, marks it showing and opens dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoRunnable3 implements Runnable
{
	final Audio77138 player;
	final AudioItem track;

	TrackInfoRunnable3(Audio77138 player, AudioItem track)
	{
		this.player = player;
		this.track = track;
	}

	@Override
	public final void run()
	{
		player.removeDialog(3);
		player.clearTrackInfo();
		player.resetTrackInfoState();
		player.trackInfoTitle = track.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = track.getUri();
		player.prepareTrackInfoDialog();
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
