/*
 * Shows the track info dialog for an item with only its title and URI. Dialog 3 is removed, and
 * the fields are reset, prepared, filled and refreshed before dialog 2 is shown.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoRunnable16 implements Runnable
{
	final Audio77109 audio;
	final AudioItem item;
	
	ShowTrackInfoRunnable16( final Audio77109 audio, final AudioItem item )
	{
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public void run()
	{
		audio.removeDialog( 3 );
		Audio77109.resetTrackInfo( audio );
		
		// Here prepareTrackInfo runs before the fields are filled, not after.
		Audio77109.prepareTrackInfo( audio );
		
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getUri();
		
		Audio77109.refreshTrackInfo( audio );
		
		audio.showingTrackInfo = true;
		audio.showDialog( 2 );
		
		return;
	}
}
