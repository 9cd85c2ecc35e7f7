/*
 * Shows info dialog 2 for an item with only its title and URL, after closing progress dialog 3.
 * Track and stream fields are set to empty strings.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoUpdateTask implements Runnable {

	final AudioItem item;
	final Audio77153 audio;

	TrackInfoUpdateTask(Audio77153 audio, AudioItem item) {
		super();
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		// Remove progress dialog
		audio.removeDialog(3);
		Audio77153.clearDialogState(audio);
		// Here the flag reset runs before prepareInfoDialog, not after dialogShowing is set.
		Audio77153.resetDialogFlag(audio);
		
		// Set track info
		this.audio.itemTitle = this.item.getTitle();
		this.audio.trackTitle = "";
		this.audio.trackArtist = "";
		this.audio.trackAlbum = "";
		this.audio.streamInfo = "";
		this.audio.itemUrl = this.item.getUrl();
		
		// Create dialog and show
		Audio77153.prepareInfoDialog(this.audio);
		this.audio.dialogShowing = true;
		this.audio.showDialog(2);
	}

}
