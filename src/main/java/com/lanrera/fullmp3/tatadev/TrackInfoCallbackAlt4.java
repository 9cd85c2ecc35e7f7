/*
 * Handles fetched track info for one item on Audio77108. It removes dialog 3 and fills the title,
 * artist, album, year and the URI as description. It then resets the scroll, clears the item
 * reference and shows dialog 2. A null result blanks artist, album and year.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallbackAlt4 implements TrackInfoListener2 {
	public void onTrackInfo(TrackInfo trackInfo)
	{
		audio.removeDialog(3);
		Audio77108.clearInfoTask(audio);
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
		Audio77108.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		Audio77108.clearTrackInfoItem(audio);
		audio.showDialog(2);
	}
	
	TrackInfoCallbackAlt4(Audio77108 audio, AudioItem audioItem)
	{
		this.audio = audio;
		this.audioItem = audioItem;
	}
	
	private final Audio77108 audio;
	private final AudioItem audioItem;
}
