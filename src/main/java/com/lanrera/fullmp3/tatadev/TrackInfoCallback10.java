/*
 * Receives looked-up track information and shows it in dialog 2 after removing dialog 3. The title
 * and URL always come from the item, while artist, album and year come from the result. The stream
 * status field is always empty.
 */
package com.lanrera.fullmp3.tatadev;

/**
 * Receives the track information of an item and shows it in the track info dialog.
 */
final class TrackInfoCallback10 implements TrackInfoListener2 {

	final PlaybackActivity activity;
	final AudioItem item;

	TrackInfoCallback10(PlaybackActivity parent, AudioItem item) {
		this.activity = parent;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);

		PlaybackActivity.clearTrackInfoState(activity);

		activity.trackInfoTitle = this.item.getTitle();
		// A null result leaves artist, album and year as empty strings, so the dialog still opens
		// with the title and URL.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// The stream status block is blanked so that an earlier stream's details do not remain.
		activity.trackInfoShoutcast = "";
		activity.trackInfoUrl = this.item.getUrl();

		PlaybackActivity.prepareTrackInfoDialog(activity);

		activity.showingTrackInfo = true;

		// The task reference is reset just before the dialog is shown, after all fields have been
		// filled.
		PlaybackActivity.resetTrackInfoTask(activity);
		activity.showDialog(2);
	}

}
