/*
 * Handles fetched track info for one item. It removes dialog 3, fills the title, artist, album,
 * year and the URI as description, applies the fields and shows dialog 2. A null result blanks
 * artist, album and year, and the stream block is always empty.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback33 implements TrackInfoListener2 {
	public void onTrackInfo(TrackInfo trackInfo)
	{
		audio.removeDialog(3);
		audio.clearTrackInfo();
		audio.trackInfoTitle = audioItem.getTitle();
		
		if (trackInfo != null)
		{
			audio.trackInfoArtist = trackInfo.getArtist();
			audio.trackInfoAlbum = trackInfo.getAlbum();
			audio.trackInfoYear = trackInfo.getYear();
		}
		else
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = audioItem.getUri();
		audio.applyTrackInfo();
		audio.showingTrackInfo = true;
		audio.resetTrackInfoState();
		audio.showDialog(2);
	}
	
	TrackInfoCallback33(Audio77106 audio, AudioItem audioItem)
	{
		this.audio = audio;
		this.audioItem = audioItem;
	}
	
	private final Audio77106 audio;
	private final AudioItem audioItem;
}
