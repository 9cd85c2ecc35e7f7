/*
 * Shows loaded track info for an Audio77157 item. Dialog 3 is removed, and the title and URI come
 * from the item. Artist, album and year come from the TrackInfo, or are blanked when it is null.
 * Dialog 2 is then shown.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoUpdateListener implements TrackInfoListener2 {

	TrackInfoUpdateListener(final Audio77157 audio, final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {

		audio.removeDialog(3);

		audio.clearTrackInfo();

		audio.trackInfoTitle = item.getTitle();
		if (trackInfo != null) {
			audio.trackInfoArtist = trackInfo.getArtist();
			audio.trackInfoAlbum = trackInfo.getAlbum();
			audio.trackInfoYear = trackInfo.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		// The stream status text is always cleared on this path.
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getUri();

		audio.prepareTrackInfoDialog();
		audio.showingTrackInfo = true;

		// The reset runs after showingTrackInfo is raised and before the dialog is requested.
		audio.resetTrackInfoState();

		audio.showDialog(2);

	}

	private final Audio77157 audio;
	private final AudioItem item;

}
