/*
 * Shows Audio77139 track info without a lookup result, with the title and location from the track
 * and the other fields blank. access$4400 and access$5100 run before the fields are set, then
 * access$4800 runs before showingTrackInfo is set and dialog 2 is shown.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoRunnableB implements Runnable
{

	final Audio77139 player;
	final AudioItem track;

	TrackInfoRunnableB(Audio77139 player, AudioItem track)
	{
		this.player = player;
		this.track = track;
	}

	@Override
	public final void run()
	{
		player.removeDialog(3);
		Audio77139.access$4400(player);
		Audio77139.access$5100(player);
		player.trackInfoTitle = track.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoShoutcast = "";
		player.trackInfoYear = "";
		player.trackInfoLocation = track.getLocation();
		Audio77139.access$4800(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
