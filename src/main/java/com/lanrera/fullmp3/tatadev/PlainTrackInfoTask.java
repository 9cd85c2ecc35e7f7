/*
 * Runnable that opens track-info dialog 2 for an item using only its title and URL, with artist,
 * album, year and metadata text left empty.
 */
package com.lanrera.fullmp3.tatadev;

final class PlainTrackInfoTask implements Runnable {
	final AudioItem item;
	final Audio77162 activity;

	PlainTrackInfoTask(Audio77162 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio77162.resetTrackInfo(activity);
		// prepareInfoDialog runs before the fields are assigned; fillTrackFields then pushes the
		// new values.
		Audio77162.prepareInfoDialog(activity);
		activity.trackName = item.getTitle();
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.metadataText = "";
		activity.trackUrl = item.getUrl();
		Audio77162.fillTrackFields(activity);
		activity.infoDialogShowing = true;
		activity.showDialog(2);
	}
}
