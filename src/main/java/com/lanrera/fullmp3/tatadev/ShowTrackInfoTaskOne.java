/*
 * Shows track info built from the item alone. It removes dialog 3, clears the pending item and
 * task, blanks artist, album, year and stream text, resets the scroll offset, and opens dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoTaskOne implements Runnable {
	ShowTrackInfoTaskOne(Audio77155 activity, AudioItem item) { this.activity = activity; this.item = item; }
	@Override public void run() {
		this.activity.removeDialog(3);
		Audio77155.clearPendingTrackInfoItem(this.activity);
		Audio77155.clearTrackInfoTask(this.activity);
		this.activity.trackInfoTitle = this.item.getTitle();
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		Audio77155.resetTrackInfoScrollY(this.activity);
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
	private final Audio77155 activity;
	private final AudioItem item;
}
