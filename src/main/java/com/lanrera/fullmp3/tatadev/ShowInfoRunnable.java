package com.lanrera.fullmp3.tatadev;

/**
 * Shows dialog 2 with only the item's title and URL; every other field is blank.
 */
final class ShowInfoRunnable implements Runnable
{
	final Audio77137 owner;
	final AudioItem item;

	ShowInfoRunnable(Audio77137 paramAudio77137, AudioItem paramAudioItem)
	{
		this.owner = paramAudio77137;
		this.item = paramAudioItem;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Audio77137.clearTrackInfo(owner);
		// Resets state before filling the fields, whereas the callbacks reset it after.
		Audio77137.resetTrackInfoState(owner);
		owner.trackInfoTitle = item.getTitle();
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoUrl = item.getUrl();
		Audio77137.updateTrackInfoViews(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
