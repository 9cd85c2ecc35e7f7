package com.lanrera.fullmp3.tatadev;

/**
 * Shows the track info dialog of Audio77126 with only the title and URI, when the track's file
 * could not be opened for its tags.
 */
final class MetadataErrorRunnable implements Runnable {
	final Audio77126 activity;
	final AudioItem item;

	MetadataErrorRunnable(final Audio77126 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getUri();
		Audio77126.clearTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
