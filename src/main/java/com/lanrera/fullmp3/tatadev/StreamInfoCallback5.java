/*
 * Builds the stream info dialog for one item from stream metadata, then removes dialog 3 and shows
 * dialog 2. With metadata, the title gains the stream title, and the details list status, current
 * and total listeners, peak, maximum and bitrate, one per line. Otherwise only the item title is
 * shown, with empty details. Artist, album and genre are always cleared.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamInfoCallback5 implements MetadataListener {
	final Audio77149 player;
	final AudioItem item;

	StreamInfoCallback5( Audio77149 p, AudioItem item ) {
		this.player = p;
		this.item = item;
	}

	@Override
	public void onStreamMetadata( StreamMetadata metadata ) {
		this.player.removeDialog( 3 );

		final Audio77149 activity = this.player;
		activity.clearTrackInfo();
		// The empty check compares identity with StreamMetadata.empty(), so only that exact object
		// counts as empty.
		if( metadata != null && metadata != StreamMetadata.empty() ) {
			final String separator = System.getProperty( "line.separator" );
			final StringBuilder details = new StringBuilder();
			if( metadata.getTitle().length() > 0 ) {
				// For example, item title A and stream title B give A, two line separators, then
				// B.
				activity.dialogTitle = this.item.getTitle() + separator + separator + metadata.getTitle();
			} else {
				activity.dialogTitle = this.item.getTitle();
			}

			// Any nonzero status reads as online.
			details.append( metadata.getStatus() != 0 ? activity.getString( R.string.metadata_status_online ) :  activity.getString( R.string.metadata_status_offline ) ).append( separator );
			details.append( activity.getString( R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getTotalListeners() ) ).append( separator );
			details.append( activity.getString( R.string.metadata_peak_listeners, metadata.getPeakListeners() ) ).append( separator );
			details.append( activity.getString( R.string.metadata_max_listeners, metadata.getMaxListeners() ) ).append( separator );
			details.append( activity.getString( R.string.metadata_bitrate, metadata.getBitrate() ) );
			activity.dialogDetails = details.toString();
		} else {
			activity.dialogTitle = this.item.getTitle();
			activity.dialogDetails = "";
		}

		activity.dialogInfoArtist = "";
		activity.dialogInfoAlbum = "";
		activity.dialogInfoGenre = "";
		activity.dialogSubtitle = this.item.getSubtitle();
		activity.updateDialogText();
		activity.dialogShowing = true;

		activity.prepareDialog();

		activity.showDialog( 2 );
	}

}
