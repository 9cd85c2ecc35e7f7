/*
 * Fills the player's track info from a lookup result and shows dialog 2 after removing dialog 3.
 * It clears old info first, sets the fields, prepares the dialog, marks it showing, then resets
 * the state.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback8 implements TrackInfoListener2
{
	final Audio77138 player;
	final AudioItem track;

	TrackInfoCallback8(Audio77138 player, AudioItem track)
	{
		this.player = player;
		this.track = track;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		player.removeDialog(3);
		player.clearTrackInfo();
		player.trackInfoTitle = track.getTitle();
		// A null result blanks artist, album and year. The title and trackInfoDescription, which
		// holds the track URI, are set in both cases.
		if (info != null)
		{
			player.trackInfoArtist = info.getArtist();
			player.trackInfoAlbum = info.getAlbum();
			player.trackInfoYear = info.getYear();
		}
		else
		{
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = track.getUri();
		player.prepareTrackInfoDialog();
		player.showingTrackInfo = true;
		player.resetTrackInfoState();
		player.showDialog(2);
	}
}
