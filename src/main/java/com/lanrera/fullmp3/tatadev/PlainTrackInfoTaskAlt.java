/*
 * Shows the info dialog for an item without fetching anything: dialog 3 is removed, the stored
 * info is reset, the title and URL are taken from the item and every other field is blanked.
 */
package com.lanrera.fullmp3.tatadev;

final class PlainTrackInfoTaskAlt implements Runnable {
	final AudioItem item;
	final Audio77163 activity;

	PlainTrackInfoTaskAlt(Audio77163 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio77163.resetTrackInfo(activity);
		Audio77163.prepareInfoDialog(activity);
		activity.trackName = item.getTitle();
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.metadataText = "";
		activity.trackUrl = item.getUrl();
		// infoDialogShowing is set only after the fields are filled and before the dialog is
		// shown.
		Audio77163.fillTrackFields(activity);
		activity.infoDialogShowing = true;
		activity.showDialog(2);
	}
}
