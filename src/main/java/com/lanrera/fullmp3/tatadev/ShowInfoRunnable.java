/*
 * Shows dialog 2 for an item without fetched details. It closes dialog 3, clears and resets the
 * track-info state, uses the item's title and URI, blanks the other fields and sets
 * showingTrackInfo.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowInfoRunnable implements Runnable
{
	final Audio77137 owner;
	final AudioItem item;

	ShowInfoRunnable(Audio77137 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.resetTrackInfoState();
		owner.trackInfoTitle = item.getTitle();
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.getUri();
		owner.prepareTrackInfoDialog();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
