/*
 * Swaps the waiting dialog for the track-info dialog using only the item's title and description.
 * It clears old info, blanks the other fields, and calls prepareTrackInfoDialog before setting
 * showingTrackInfo and showing the dialog.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoTaskTwo implements Runnable {
	ShowTrackInfoTaskTwo(Audio77156 activity, AudioItem item) { this.activity = activity; this.item = item; }
	@Override public void run() {
		this.activity.removeDialog(Audio77156.DIALOG_GETTING_TRACKINFO_ID);
		this.activity.clearTrackInfo();
		this.activity.resetTrackInfoState();
		this.activity.trackInfoTitle = this.item.getTitle();
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		this.activity.prepareTrackInfoDialog();
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(Audio77156.DIALOG_TRACKINFO_ID);
	}
	private final Audio77156 activity;
	private final AudioItem item;
}
