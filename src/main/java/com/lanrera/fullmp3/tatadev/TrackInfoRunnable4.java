/*
 * Falls back to an info dialog with unknown track details. It removes dialog 3 and resets the
 * dialog fields so that only the item's title and subtitle are filled, then shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoRunnable4 implements Runnable {
	final Audio77148 player;
	final AudioItem item;

	TrackInfoRunnable4( Audio77148 p, AudioItem item ) {
		this.player = p;
		this.item = item;
	}

	@Override
	public void run() {
		this.player.removeDialog( 3 );

		// continue with unknown track information
		this.player.clearTrackInfo();
		this.player.prepareDialog();

		this.player.dialogTitle = this.item.getTitle();
		this.player.dialogInfoArtist = "";
		this.player.dialogInfoAlbum = "";
		this.player.dialogInfoGenre = "";
		this.player.dialogDetails = "";
		this.player.dialogSubtitle = this.item.getSubtitle();
		this.player.updateDialogText();
		this.player.dialogShowing = true;
		this.player.showDialog( 2 );
	}
}
