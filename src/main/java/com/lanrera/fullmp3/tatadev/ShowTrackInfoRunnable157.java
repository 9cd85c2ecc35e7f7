/*
 * Removes dialog 3 and shows dialog 2 built only from the item: the title and URI are filled in
 * and the other track-info fields are blanked. State is reset before the fields are set, and
 * showingTrackInfo is raised just before the dialog is requested.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoRunnable157 implements Runnable {

	ShowTrackInfoRunnable157(final Audio77157 audio, final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
	
		audio.removeDialog(3);
	
		audio.clearTrackInfo();
	
		audio.resetTrackInfoState();
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getUri();
		audio.prepareTrackInfoDialog();
		audio.showingTrackInfo = true;
		audio.showDialog(2);

	}

	private final Audio77157 audio;
	private final AudioItem item;

}
