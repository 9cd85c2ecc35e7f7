package com.lanrera.fullmp3.tatadev;

/**
 * Shows dialog 2 with the title from the item and artist, album and year from the fetched info.
 */
final class TrackInfoCallback7 implements TrackInfoListener2
{
	final Audio77137 owner;
	final AudioItem item;

	TrackInfoCallback7(Audio77137 paramAudio77137, AudioItem paramAudioItem)
	{
		this.owner = paramAudio77137;
		this.item = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo paramTrackInfo)
	{
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.trackInfoTitle = item.getTitle();
		// Null info blanks the three fields, so values from an earlier track are not shown.
		if (paramTrackInfo != null)
		{
			owner.trackInfoArtist = paramTrackInfo.getArtist();
			owner.trackInfoAlbum = paramTrackInfo.getAlbum();
			owner.trackInfoYear = paramTrackInfo.getYear();
		}
		else
		{
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		// A plain track has no stream details.
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.getUri();
		owner.prepareTrackInfoDialog();
		owner.showingTrackInfo = true;
		owner.resetTrackInfoState();
		owner.showDialog(2);
	}
}
