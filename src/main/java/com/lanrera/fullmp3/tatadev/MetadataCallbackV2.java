/*
 * Turns a stream metadata result into the track info dialog for one item. It removes dialog 3,
 * resets the fields and fills the title and status text from the metadata, or from the item alone.
 * It then refreshes the fields, sets showingTrackInfo and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataCallbackV2 implements MetadataListener
{
	final Audio77109 audio;
	final AudioItem item;
	
	MetadataCallbackV2( final Audio77109 audio, final AudioItem item )
	{
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public void onStreamMetadata( final StreamMetadata metadata )
	{
		audio.removeDialog( 3 );
		Audio77109.resetTrackInfo( audio );
		
		// Null and the shared empty instance, which is compared by identity, both fall back to the
		// item's title with no status text.
		if ( metadata != null && metadata != StreamMetadata.emptyMetadata() )
		{
			final String lineSeparator = System.getProperty( "line.separator" );
			final String status = 	metadata.getStatus() != 0 ?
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
			
			// A stream title follows the item title after a blank line; for example "Radio" and
			// "Song" give "Radio", an empty line, then "Song".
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
			
			// Five lines: online status, listeners, peak, max and bitrate.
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
			
		// The stream supplies no artist, album or year, so these stay blank, and the item's URI
		// fills the description.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getUri();
		
		Audio77109.refreshTrackInfo( audio );
		
		audio.showingTrackInfo = true;
		Audio77109.prepareTrackInfo( audio );
		audio.showDialog( 2 );
		
		return;
	}
}
