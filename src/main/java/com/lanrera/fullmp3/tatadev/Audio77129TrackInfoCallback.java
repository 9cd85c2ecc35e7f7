/*
 * Receives fetched track info for one item, fills the owner's trackInfo fields, then prepares and
 * shows dialog 2 after removing dialog 3.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77129TrackInfoCallback implements TrackInfoListener2 {
	final Audio77129 owner;
	final AudioItem item;

	Audio77129TrackInfoCallback(Audio77129 context, AudioItem currentItem) {
		owner = context;
		item = currentItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with artist, album and year left blank; the title
		// and description always come from the item.
		if (info != null) {
			owner.trackInfoArtist = info.getArtist();
			owner.trackInfoAlbum = info.getAlbum();
			owner.trackInfoYear = info.getYear();
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}

		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.getUri();
		owner.prepareTrackInfoDialog();
		owner.showingTrackInfo = true;
		owner.resetTrackInfoState();
		owner.showDialog(2);
	}
}
