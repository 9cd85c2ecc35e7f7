/*
 * Opens the info dialog with only the item's name and URL, all tag and status fields blank. Unlike
 * the other callbacks, it clears the info state before filling the fields.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoFallbackRunnable2 implements Runnable {
	final PlaylistActivity host;
	final AudioItem item;

	TrackInfoFallbackRunnable2(PlaylistActivity host, AudioItem item) {
		this.host = host;
		this.item = item;
	}

	@Override
	public final void run() {
		host.removeDialog(3);
		PlaylistActivity.resetInfoFields(host);
		PlaylistActivity.clearInfoState(host);
		host.itemName = item.getName();
		host.trackTitle = "";
		host.trackArtist = "";
		host.trackAlbum = "";
		host.streamStatus = "";
		host.itemUrl = item.getUrl();
		PlaylistActivity.prepareInfoDialog(host);
		host.infoShowing = true;
		host.showDialog(2);
	}
}
