/*
 * Receives fetched track info for one item, fills the owner's trackInfo fields and shows dialog 2
 * in place of dialog 3.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77128TrackInfoCallback implements TrackInfoListener2 {
	final Audio77128 owner;
	final AudioItem item;

	Audio77128TrackInfoCallback(Audio77128 context, AudioItem currentItem) {
		owner = context;
		item = currentItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		owner.removeDialog(3);
		Audio77128.access$4400(owner);
		owner.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with artist, album and year left blank; the title
		// and URL always come from the item.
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
		owner.trackInfoUrl = item.getUrl();
		Audio77128.access$4800(owner);
		owner.showingTrackInfo = true;
		Audio77128.access$5100(owner);
		owner.showDialog(2);
	}
}
