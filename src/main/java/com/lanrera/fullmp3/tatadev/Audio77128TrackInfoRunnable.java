/*
 * Shows dialog 2 for an item without fetched details. Title and URL come from the item, and the
 * other trackInfo fields are blanked.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77128TrackInfoRunnable implements Runnable {
	final Audio77128 owner;
	final AudioItem item;

	Audio77128TrackInfoRunnable(Audio77128 context, AudioItem currentItem) {
		owner = context;
		item = currentItem;
	}

	public final void run() {
		owner.removeDialog(3);
		Audio77128.access$4400(owner);
		// Here access$5100 runs before the fields are filled, whereas the track-info callback runs
		// it after setting showingTrackInfo.
		Audio77128.access$5100(owner);
		owner.trackInfoTitle = item.getTitle();
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoUrl = item.getUrl();
		Audio77128.access$4800(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
