/*
 * Receives track info for the item fixed at construction and fills the screen's trackInfo fields,
 * using blanks when the info is null. It removes dialog 3 before showing dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class AltTrackInfoCallback2 implements TrackInfoListener2 {

	private final Audio77090 audio;
	private final AudioItem pendingItem;

	AltTrackInfoCallback2(final Audio77090 audio, final AudioItem item) {
		this.audio = audio;
		pendingItem = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		audio.removeDialog(3);
		audio.clearTrackInfo();

		audio.trackInfoTitle = pendingItem.getTitle();

		if (trackInfo != null) {
			audio.trackInfoArtist = trackInfo.getArtist();
			audio.trackInfoAlbum = trackInfo.getAlbum();
			audio.trackInfoYear = trackInfo.getYear();
		}
		else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		// The Shoutcast text is blank whether or not info arrived.
		audio.trackInfoShoutcast = "";

		audio.trackInfoDescription = pendingItem.getDescription();

		audio.prepareTrackInfoDialog();
		audio.showingTrackInfo = true;
		audio.resetTrackInfoState();
		audio.showDialog(2);
	}
}
