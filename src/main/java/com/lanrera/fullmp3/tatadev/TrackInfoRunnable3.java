package com.lanrera.fullmp3.tatadev;

/**
 * Shows track info using only the title and location. All other fields are blanked.
 */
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
		Audio77138.access$4400(player);
		Audio77138.access$5100(player);
		player.trackInfoTitle = track.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoLocation = track.getLocation();
		Audio77138.access$4800(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
