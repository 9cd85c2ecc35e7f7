/*
 * Opens dialog 2 with only the item's title and location, used when no track details are
 * available. It first resets the info fields and pending state, then blanks artist, album, year
 * and status.
 */
package com.lanrera.fullmp3.tatadev;

class TrackInfoFallbackTask2 implements Runnable
{

	TrackInfoFallbackTask2(Audio77110 enclosing_activity, AudioItem item) {
		activity = enclosing_activity;
		this.item = item;
	}

	public void run()
	{

		activity.removeDialog(3);
		activity.resetTrackInfo();
		activity.clearPendingState();

		activity.infoTitle = item.getTitle();
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";
		activity.infoStatus = "";
		activity.infoLocation = item.getLocation();
		activity.prepareTrackDialog();

		activity.infoDialogShown = true;
		activity.showDialog(2);
	}

	private AudioItem item;

	private Audio77110 activity;
}
