/*
 * Receives track info for one item and fills the player's dialog fields from it, then removes
 * dialog 3 and shows dialog 2. A null result leaves artist, album and genre empty. Details are
 * always cleared, and the title and subtitle come from the item.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback11 implements TrackInfoListener2 {
	final Audio77148 player;
	final AudioItem item;

	TrackInfoCallback11( Audio77148 p, AudioItem item ) {
		this.player = p;
		this.item = item;
	}

	@Override
	public void onTrackInfo( TrackInfo trackInfo ) {
		this.player.removeDialog( 3 );
		this.player.clearTrackInfo();

		this.player.dialogTitle = this.item.getTitle();
		if( trackInfo != null ) {
			this.player.dialogInfoArtist = trackInfo.getArtist();
			this.player.dialogInfoAlbum = trackInfo.getAlbum();
			this.player.dialogInfoGenre = trackInfo.getGenre();
		} else {
			this.player.dialogInfoArtist = "";
			this.player.dialogInfoAlbum = "";
			this.player.dialogInfoGenre = "";
		}
		this.player.dialogDetails = "";
		this.player.dialogSubtitle = this.item.getSubtitle();
		this.player.updateDialogText();
		this.player.dialogShowing = true;
		this.player.prepareDialog();
		this.player.showDialog( 2 );
	}

}
