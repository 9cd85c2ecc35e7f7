/*
 * Fills the activity's track-info fields from a stream metadata result for one item and then shows
 * the info dialog. It removes dialog 3 and dismisses the refresh task. It takes the title and
 * status text from the metadata if there is any and blanks the fields a stream has no values for.
 * Then it initializes the dialog, sets showingTrackInfo, stops progress updates and shows dialog
 * 2.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataUpdateCallback2 implements MetadataListener
{
	final Audio77097 activity;
	final AudioItem item;
	
	MetadataUpdateCallback2( final Audio77097 activity, final AudioItem item )
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onStreamMetadata( final StreamMetadata streamMetadata)
	{
		activity.removeDialog( 3 );
		activity.dismissRefreshTask();
	
		// Null and the StreamMetadata.empty() instance, compared by reference, both lead to
		// title-only info.
		if (streamMetadata != null && streamMetadata != StreamMetadata.empty())
		{
			final String lineSeparator = System.getProperty( "line.separator" );
			
			// The stream title follows the item title after a blank line only when it is
			// non-empty.
			if ( streamMetadata.getStreamTitle().length() > 0 )
			{
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamMetadata.getStreamTitle();
			}
			else
			{
				activity.trackInfoTitle = item.getTitle();
			}
			
			// Builds five lines joined by the platform line separator: online when status is
			// non-zero, otherwise offline, then current and unique listeners, peak, maximum and
			// bitrate.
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
		// The detail comes from the item, not from the stream.
		activity.trackInfoDetail = item.getDetail();
		
		activity.initializeDialog();
		
		activity.showingTrackInfo = true;
		
		activity.cancelProgressUpdate();
		
		activity.showDialog( 2 );
	}
}
