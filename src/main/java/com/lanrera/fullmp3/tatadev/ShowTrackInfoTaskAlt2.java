/*
 * Shows dialog 2 for an item without fetched details. It removes dialog 3, clears the task and
 * item references, sets the title and URI, blanks the other fields, resets the scroll and sets
 * showingTrackInfo.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoTaskAlt2 implements Runnable {
	public void run()
	{
		audio.removeDialog(3);
		Audio77108.clearInfoTask(audio);
		Audio77108.clearTrackInfoItem(audio);
		audio.trackInfoTitle = audioItem.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = audioItem.getUri();
		Audio77108.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
	
	ShowTrackInfoTaskAlt2(Audio77108 audio, AudioItem audioItem)
	{
		this.audio = audio;
		this.audioItem = audioItem;
	}
	
	private final Audio77108 audio;
	private final AudioItem audioItem;
}
