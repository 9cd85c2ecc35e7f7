/*
 * Opens dialog 2 for an item without any tag lookup. It removes dialog 3, clears pendingTask and
 * trackInfoItem, takes the title and URI from the item, blanks every other info field and resets
 * the scroll to the top.
 */
package com.lanrera.fullmp3.tatadev;

final class PlayerInfoRunnable
  implements Runnable {
	final Audio77175 activity;
	final AudioItem item;

	PlayerInfoRunnable(Audio77175 activity, AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.pendingTask = null;
		activity.trackInfoItem = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getUri();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
