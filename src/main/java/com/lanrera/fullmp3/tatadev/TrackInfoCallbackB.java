/*
 * Fills Audio77139's track info from a lookup result and shows dialog 2 after removing dialog 3.
 * It clears old info through access$4400, sets the fields and location, and calls access$4800.
 * Then it sets showingTrackInfo and calls access$5100.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallbackB implements TrackInfoListener2
{

	final Audio77139 player;
	final AudioItem track;

	TrackInfoCallbackB(Audio77139 player, AudioItem track)
	{
		this.player = player;
		this.track = track;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		player.removeDialog(3);
		Audio77139.access$4400(player);
		player.trackInfoTitle = track.getTitle();
		// A null trackinfo leaves artist, album and year blank, while the title and location still
		// come from the track.
		if (trackinfo != null)
		{
			player.trackInfoArtist = trackinfo.getArtist();
			player.trackInfoAlbum = trackinfo.getAlbum();
			player.trackInfoYear = trackinfo.getYear();
		}
		else
		{
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		player.trackInfoShoutcast = "";
		player.trackInfoLocation = track.getLocation();
		Audio77139.access$4800(player);
		player.showingTrackInfo = true;
		Audio77139.access$5100(player);
		player.showDialog(2);
	}
}
