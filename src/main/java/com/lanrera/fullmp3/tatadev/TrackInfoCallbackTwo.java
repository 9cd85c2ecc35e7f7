/*
 * Builds the track-info dialog from a lookup result for the item, after removing the waiting
 * dialog and clearing old info. A null result blanks artist, album and year, and the stream text
 * is always empty. prepareTrackInfoDialog runs before the flag is set, and the state is reset just
 * before the dialog is shown.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallbackTwo implements TrackInfoListener2 {
	TrackInfoCallbackTwo(Audio77156 activity, AudioItem item) { this.activity = activity; this.item = item; }
	@Override public void onTrackInfo(TrackInfo ti) {
		this.activity.removeDialog(Audio77156.DIALOG_GETTING_TRACKINFO_ID);
		this.activity.clearTrackInfo();
		this.activity.trackInfoTitle = this.item.getTitle();
		if (ti != null) {
			this.activity.trackInfoArtist = ti.getArtist();
			this.activity.trackInfoAlbum = ti.getAlbum();
			this.activity.trackInfoYear = ti.getYear();
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		this.activity.prepareTrackInfoDialog();
		this.activity.showingTrackInfo = true;
		this.activity.resetTrackInfoState();
		this.activity.showDialog(Audio77156.DIALOG_TRACKINFO_ID);
	}
	private final Audio77156 activity;
	private final AudioItem item;
}
