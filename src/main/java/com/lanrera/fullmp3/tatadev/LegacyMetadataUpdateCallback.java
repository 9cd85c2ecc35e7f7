/*
 * Turns stream metadata for one item into the legacy activity's track-info fields and then shows
 * the info dialog. It first removes dialog 3 and clears old info. It builds the title and status
 * text from the metadata when there is any, and blanks the fields a stream cannot supply. Finally
 * it prepares the dialog, sets the flag, refreshes the view and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class LegacyMetadataUpdateCallback implements MetadataListener
{
	final Audio77099 activity;
	final AudioItem item;
	
	LegacyMetadataUpdateCallback( final Audio77099 activity, final AudioItem item )
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onStreamMetadata( final StreamMetadata streamMetadata)
	{
		activity.removeDialog( 3 );
		activity.clearTrackInfo();
	
		// Both null and the emptyMetadata() instance, compared by reference, lead to title-only
		// info with a blank status.
		if (streamMetadata != null && streamMetadata != StreamMetadata.emptyMetadata())
		{
			final String lineSeparator = System.getProperty( "line.separator" );
			
			// The stream title is added after a blank line only when it is non-empty, giving
			// title, two separators, then stream title.
			if ( streamMetadata.getStreamTitle().length() > 0 )
			{
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamMetadata.getStreamTitle();
			}
			else
			{
				activity.trackInfoTitle = item.getTitle();
			}
			
			// Builds five lines: online when status is non-zero and offline otherwise, then
			// current and unique listeners, peak, maximum and bitrate, each from a formatted
			// string resource.
			activity.trackInfoShoutcast =
				(streamMetadata.getStatus() != 0 ? activity.getString( R.string.metadata_status_online ) : 
												   activity.getString( R.string.metadata_status_offline ) ) + lineSeparator +
				activity.getString(	R.string.metadata_current_listeners, 
									Integer.valueOf( streamMetadata.getCurrentListeners() ),
									Integer.valueOf( streamMetadata.getUniqueListeners() ) ) + lineSeparator +
				activity.getString(	R.string.metadata_peak_listeners, 
									Integer.valueOf( streamMetadata.getPeakListeners() ) ) + lineSeparator +
				activity.getString(	R.string.metadata_max_listeners,
									Integer.valueOf( streamMetadata.getMaxListeners() ) ) + lineSeparator +
				activity.getString(	R.string.metadata_bitrate,
									Integer.valueOf( streamMetadata.getBitrate() ) );
		}
		else
		{
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		// The description shows the item's URI rather than stream data.
		activity.trackInfoDescription = item.getUri();
		
		activity.prepareTrackInfoDialog();
		
		activity.showingTrackInfo = true;
		
		activity.refreshTrackInfoView();
		
		activity.showDialog( 2 );
	}
}
