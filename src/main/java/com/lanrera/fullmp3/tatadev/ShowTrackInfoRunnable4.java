/*
 * Fills the track info fields with only the item's title and URL, and blanks the others. It then
 * prepares and shows dialog 2 after removing dialog 3.
 */
package com.lanrera.fullmp3.tatadev;

/**
 * Shows the track info dialog with only the title and URL of the item.
 */
final class ShowTrackInfoRunnable4 implements Runnable {

	final PlaybackActivity activity;
	final AudioItem item;

	ShowTrackInfoRunnable4(PlaybackActivity parent, AudioItem item) {
		this.activity = parent;
		this.item = item;
	}

	@Override
	public void run() {
		activity.removeDialog(3);

		PlaybackActivity.clearTrackInfoState(activity);
		PlaybackActivity.resetTrackInfoTask(activity);

		activity.trackInfoTitle = this.item.getTitle();
		// Each remaining field is set to an empty string so that values from a previous item do
		// not show.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoUrl = this.item.getUrl();

		PlaybackActivity.prepareTrackInfoDialog(activity);

		// The flag is set before showDialog(2), so it is already true while the dialog is being
		// created.
		activity.showingTrackInfo = true;

		activity.showDialog(2);
	}

}
