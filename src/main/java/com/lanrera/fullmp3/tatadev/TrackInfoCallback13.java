/*
 * Closes progress dialog 3, then copies a track info result and the item's title and URL into the
 * activity's shared fields and shows info dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback13 implements TrackInfoListener2 {

	final AudioItem item;
	final Audio77153 audio;

	TrackInfoCallback13(Audio77153 audio, AudioItem item) {
		super();
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		// Remove progress dialog
		this.audio.removeDialog(3);
		Audio77153.clearDialogState(this.audio);
		
		// Set track info
		this.audio.itemTitle = this.item.getTitle();
		// A null result sets title, artist and album to empty strings rather than null.
		if(trackinfo!=null)
		{
			this.audio.trackTitle = trackinfo.getTitle();
			this.audio.trackArtist = trackinfo.getArtist();
			this.audio.trackAlbum = trackinfo.getAlbum();
		}
		else
		{
			this.audio.trackTitle = "";
			this.audio.trackArtist = "";
			this.audio.trackAlbum = "";
		}
		// streamInfo is cleared, so no text from an earlier stream lookup remains in the shared
		// field.
		this.audio.streamInfo = "";
		this.audio.itemUrl = this.item.getUrl();
		
		// Create dialog and show
		Audio77153.prepareInfoDialog(this.audio);
		this.audio.dialogShowing = true;
		Audio77153.resetDialogFlag(this.audio);
		this.audio.showDialog(2);
	}

}
