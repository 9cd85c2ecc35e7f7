/*
 * Fills the track info dialog from fetched tag data: it drops the progress dialog, copies title,
 * artist and album when available, sets name and URL from the item, and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback25 implements TrackInfoListener2 {
	final PlaylistActivity host;
	final AudioItem item;

	TrackInfoCallback25(PlaylistActivity host, AudioItem item) {
		this.host = host;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		host.removeDialog(3);
		PlaylistActivity.resetInfoFields(host);
		host.itemName = item.getName();
		// A null result still opens the dialog, showing only name and URL with blank tags.
		if (info != null) {
			host.trackTitle = info.getTitle();
			host.trackArtist = info.getArtist();
			host.trackAlbum = info.getAlbum();
		} else {
			host.trackTitle = "";
			host.trackArtist = "";
			host.trackAlbum = "";
		}
		host.streamStatus = "";
		host.itemUrl = item.getUrl();
		PlaylistActivity.prepareInfoDialog(host);
		host.infoShowing = true;
		PlaylistActivity.clearInfoState(host);
		host.showDialog(2);
	}
}
