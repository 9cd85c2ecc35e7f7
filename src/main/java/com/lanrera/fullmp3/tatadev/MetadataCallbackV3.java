/*
 * Builds the track info dialog for Audio77110 from a stream metadata result. Dialog 3 is removed
 * and the fields are reset, then the title and status text are filled. Finally the fields are
 * refreshed, showingTrackInfo is set and dialog 2 is shown.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataCallbackV3 implements MetadataListener
{
	final Audio77110 audio;
	final AudioItem item;
	
	MetadataCallbackV3( final Audio77110 audio, final AudioItem item )
	{
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public void onStreamMetadata( final StreamMetadata metadata )
	{
		audio.removeDialog( 3 );
		Audio77110.resetTrackInfo( audio );
		
		// Null or the empty instance, checked by identity, leaves only the item's title and a
		// blank status text.
		if ( metadata != null && metadata != StreamMetadata.empty() )
		{
			final String lineSeparator = System.getProperty( "line.separator" );
			final String status = 	metadata.getOnlineStatus() != 0 ?
									audio.getString( R.string.metadata_status_online ) :
									audio.getString( R.string.metadata_status_offline );
			final String listeners = audio.getString(
				R.string.metadata_current_listeners,
				Integer.valueOf( metadata.getCurrentListeners() ),
				Integer.valueOf( metadata.getUniqueListeners() ) );
			final String peak = audio.getString(
				R.string.metadata_peak_listeners,
				Integer.valueOf( metadata.getPeakListeners() ) );
			final String max = audio.getString(
				R.string.metadata_max_listeners,
				Integer.valueOf( metadata.getMaxListeners() ) );
			final String bitrate = audio.getString(
				R.string.metadata_bitrate,
				Integer.valueOf( metadata.getBitrate() ) );
			
			// A non-empty stream title is added below the item title, with a blank line between
			// them.
			if ( metadata.getStreamTitle().length() > 0 )
			{
				audio.trackInfoTitle = item.getTitle() +
					lineSeparator +
					lineSeparator +
					metadata.getStreamTitle();
			}
			else
			{
				audio.trackInfoTitle = item.getTitle();
			}
			
			// Online status, current and unique listeners, peak, max and bitrate, one per line,
			// using the platform line separator.
			audio.trackInfoShoutcast =
				status +
				lineSeparator +
				listeners +
				lineSeparator +
				peak +
				lineSeparator +
				max +
				lineSeparator +
				bitrate;
		}
		else
		{
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
			
		// Artist, album and year stay blank; the item's URL goes into trackInfoUrl.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoUrl = item.getUrl();
		
		Audio77110.refreshTrackInfo( audio );
		
		// showingTrackInfo is set before prepareTrackInfo and showDialog run.
		audio.showingTrackInfo = true;
		Audio77110.prepareTrackInfo( audio );
		audio.showDialog( 2 );
		
		return;
	}
}
