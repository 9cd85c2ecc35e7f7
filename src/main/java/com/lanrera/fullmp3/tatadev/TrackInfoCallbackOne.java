/*
 * Fills the track-info fields from a lookup result and opens dialog 2 after removing dialog 3. A
 * null result keeps the item's title and description but blanks artist, album and year, and the
 * stream text is always blanked. The task reference is cleared only after showingTrackInfo is set.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallbackOne implements TrackInfoListener2 {
	TrackInfoCallbackOne(Audio77155 activity, AudioItem item) { this.activity = activity; this.item = item; }
	@Override public void onTrackInfo(TrackInfo ti) {
		this.activity.removeDialog(3);
		Audio77155.clearPendingTrackInfoItem(this.activity);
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
		Audio77155.resetTrackInfoScrollY(this.activity);
		this.activity.showingTrackInfo = true;
		Audio77155.clearTrackInfoTask(this.activity);
		this.activity.showDialog(2);
	}
	private final Audio77155 activity;
	private final AudioItem item;
}
