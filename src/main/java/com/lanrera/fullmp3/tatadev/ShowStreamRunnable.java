/*
 * Removes dialog 3, clears and resets the track info, then fills only the title and URI from the
 * item, leaving artist, album, year and stream text empty. It sets showingTrackInfo just before
 * showDialog(2).
 */
package com.lanrera.fullmp3.tatadev;

final class ShowStreamRunnable implements Runnable {
	final Audio77185 activity;
	final AudioItem item;

	ShowStreamRunnable(final Audio77185 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.clearTrackInfo();
		activity.resetTrackInfoState();
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getUri();
		activity.prepareTrackInfoDialog();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
