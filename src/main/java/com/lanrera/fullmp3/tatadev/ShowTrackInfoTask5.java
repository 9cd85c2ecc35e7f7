/*
 * Shows dialog 2 for an item without fetched details. It removes dialog 3, resets the track-info
 * state, sets the title and URI, blanks the other fields, applies them and sets showingTrackInfo.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoTask5 implements Runnable {
	public void run()
	{
		audio.removeDialog(3);
		audio.clearTrackInfo();
		audio.resetTrackInfoState();
		audio.trackInfoTitle = audioItem.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = audioItem.getUri();
		audio.applyTrackInfo();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
	
	ShowTrackInfoTask5(Audio77106 audio, AudioItem audioItem)
	{
		this.audio = audio;
		this.audioItem = audioItem;
	}
	
	private final Audio77106 audio;
	private final AudioItem audioItem;
}
