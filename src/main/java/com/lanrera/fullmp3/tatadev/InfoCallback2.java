/*
 * Receives a track-info result for one item, fills the player's info fields from it, and opens the
 * info dialog.
 */
package com.lanrera.fullmp3.tatadev;

/** TrackInfoListener callback. */
final class InfoCallback2 implements TrackInfoListener2 {
	
	final Audio77096 player;
	
	final AudioItem item;
	
	/**
	 * Creates a new TrackInfoCallback.
	 */
	InfoCallback2(Audio77096 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onTrackInfo(final TrackInfo info) {
		// Dismiss the progress dialog.
		player.removeDialog(3);
		Audio77096.clearTrackInfo(player);
		player.trackInfoTitle = item.getTitle();
		
		// A null result still opens the dialog, with artist, album and year blank and the item's
		// title and URI shown.
		if (info != null) {
			player.trackInfoArtist = info.getArtist();
			player.trackInfoAlbum = info.getAlbum();
			player.trackInfoYear = info.getYear();
		}
		else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getUri();
		Audio77096.resetTrackInfoScroll(player);
		
		// The showing flag is set before the dialog is requested, and the loader and item
		// references are cleared only after the result has been applied.
		player.showingTrackInfo = true;
		Audio77096.clearTrackInfoLoader(player);
		Audio77096.clearTrackInfoItem(player);
		// Show the track info dialog.
		player.showDialog(2);
	}
}
