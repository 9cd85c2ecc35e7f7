/*
 * Builds the info dialog text from a stream metadata result for one item. It first closes progress
 * dialog 3 and clears the dialog state. Then it builds a title and a status block and stores them,
 * with the item URL, on the activity. Track title, artist and album become empty strings, and
 * dialog 2 is shown.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataLoadCallback2 implements MetadataListener {

	final AudioItem item;
	final Audio77153 audio;

	MetadataLoadCallback2(Audio77153 audio, AudioItem item) {
		super();
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onStreamMetadata(StreamMetadata metadata) {
		// Remove progress dialog
		this.audio.removeDialog(3);
		Audio77153.clearDialogState(this.audio);
		
		// If metadata is not loaded, set it as empty
		String infotitle = null;
		String infoline = null;
		// The check against the shared empty instance is by identity, not equals. Either case
		// yields just the item title and an empty info line.
		if(metadata==null || metadata==StreamMetadata.empty())
		{
			infotitle = this.item.getTitle();
			infoline = "";
		}
		else
		{
			String newline = System.getProperty("line.separator");
			
			// Set information title, depending on StreamMetadata title
			if(metadata.getTitle().length()>0)
			{
				// Example: item title A with stream title B gives A, two line separators, then B.
				// An empty stream title gives A alone.
				infotitle = this.item.getTitle()+newline+newline+metadata.getTitle();
			}
			else
			{
				infotitle = this.item.getTitle();
			}
			
			// Set information texts
			int status = metadata.getStatus();
			// Status 0 reads as offline and any other value as online. Five lines follow, joined
			// by the platform separator: status, current and total listeners, peak, max, and
			// bitrate.
			infoline = (""+(status==0 ? this.audio.getString(R.string.metadata_status_offline) : this.audio.getString(R.string.metadata_status_online)))+newline+
				this.audio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getTotalListeners())+newline+
				this.audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())+newline+
				this.audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())+newline+
				this.audio.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		
		// Set track info
		this.audio.itemTitle = infotitle;
		this.audio.trackTitle = "";
		this.audio.trackArtist = "";
		this.audio.trackAlbum = "";
		this.audio.streamInfo = infoline;
		this.audio.itemUrl = this.item.getUrl();
		
		// Create dialog and show
		Audio77153.prepareInfoDialog(this.audio);
		this.audio.dialogShowing = true;
		// The flag is reset after dialogShowing is set and before showDialog(2) builds the dialog.
		Audio77153.resetDialogFlag(this.audio);
		this.audio.showDialog(2);
	}

}
