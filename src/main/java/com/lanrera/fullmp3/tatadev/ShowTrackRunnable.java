/*
 * Removes dialog 3, calls clearTask and clearItem, then sets the title from item.c() and the URL
 * from item.d(), leaving the other fields empty. It resets the scroll position before showing
 * dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackRunnable implements Runnable {
	final Audio77183 activity;
	final AudioItem item;

	ShowTrackRunnable(final Audio77183 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.clearTask();
		activity.clearItem();
		activity.trackInfoTitle = item.c();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoUrl = item.d();
		activity.resetTrackInfoScrollPosition();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
