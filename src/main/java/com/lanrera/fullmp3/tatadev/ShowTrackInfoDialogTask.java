/*
 * Replaces dialog 3 with track-info dialog 2 for one item. It clears earlier info, takes the title
 * and URL from the item, leaves artist, album, year and shoutcast blank, marks the info as
 * showing, and then shows the dialog.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoDialogTask implements Runnable {

	private final Audio77154 activity;
	private final AudioItem item;

	ShowTrackInfoDialogTask(Audio77154 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		activity.resetTrackInfo();
		activity.refreshTrackInfoViews();

		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoUrl = item.getUrl();
		activity.showTrackInfoFields();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
