package com.lanrera.fullmp3.tatadev;

/** Runnable to show the track info dialog with the item's basic info. */
final class ShowInfoRunnable6 implements Runnable {
	
	final Audio77096 player;
	
	final AudioItem item;
	
	/**
	 * Creates a new ShowInfoRunnable.
	 */
	ShowInfoRunnable6(Audio77096 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	/** {@inheritDoc} */
	@Override
	public void run() {
		// Dismiss the progress dialog.
		player.removeDialog(3);
		
		Audio77096.clearTrackInfo(player);
		// Unlike the callbacks, the dialog is prepared here before the fields are filled in.
		Audio77096.clearTrackInfoLoader(player);
		Audio77096.clearTrackInfoItem(player);
		
		player.trackInfoTitle = item.getTitle();
		
		// Only the title and source come from the item; every other field is blanked.
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getUri();
		
		Audio77096.resetTrackInfoScroll(player);
		
		player.showingTrackInfo = true;
		
		// Show the track info dialog.
		player.showDialog(2);
	}
}
