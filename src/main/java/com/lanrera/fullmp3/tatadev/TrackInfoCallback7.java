/*
 * Handles fetched track info. It closes dialog 3, clears the owner's fields, takes artist, album
 * and year from trackInfo, uses the item's title and URI, then opens dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback7 implements TrackInfoListener2
{
	final Audio77137 owner;
	final AudioItem item;

	TrackInfoCallback7(Audio77137 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.trackInfoTitle = item.getTitle();
		// A null trackInfo still opens the dialog, with blank artist, album and year.
		if (trackInfo != null)
		{
			owner.trackInfoArtist = trackInfo.getArtist();
			owner.trackInfoAlbum = trackInfo.getAlbum();
			owner.trackInfoYear = trackInfo.getYear();
		}
		else
		{
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		// The status field is cleared, since this path carries no stream metadata.
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.getUri();
		owner.prepareTrackInfoDialog();
		owner.showingTrackInfo = true;
		owner.resetTrackInfoState();
		owner.showDialog(2);
	}
}
