/*
 * Shows dialog 2 with only the item's title and description, all other fields blanked, after
 * removing dialog 3. Here refreshInfoDialog runs before the fields are set, whereas
 * TrackInfoCallback28 calls it after them.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoRunnable7 implements Runnable {

	private final Audio77089 audio;
	private final AudioItem pendingItem;

	TrackInfoRunnable7(final Audio77089 audio, final AudioItem item) {
		this.audio = audio;
		pendingItem = item;
	}

	public final void run() {
		audio.removeDialog(3);
		Audio77089.clearTrackInfo(audio);
		Audio77089.refreshInfoDialog(audio);

		audio.trackInfoTitle = pendingItem.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";

		audio.trackInfoDescription = pendingItem.getDescription();

		Audio77089.showTrackDetails(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
