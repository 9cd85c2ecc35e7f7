/*
 * Receives track tags for an item and shows them in dialog 2 after removing dialog 3. The title
 * and URI always come from the item; artist, album and year come from the tags.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback34 implements TrackInfoListener2
{
	final Audio77109 audio;
	final AudioItem item;
	
	TrackInfoCallback34( final Audio77109 audio, final AudioItem item )
	{
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public void onTrackInfo( final TrackInfo trackInfo )
	{
		audio.removeDialog( 3 );
		Audio77109.resetTrackInfo( audio );
		
		final String artist;
		final String album;
		final String year;
		
		// A null result leaves artist, album and year as empty strings rather than null.
		if ( trackInfo != null )
		{
			artist = trackInfo.getArtist();
			album = trackInfo.getAlbum();
			year = trackInfo.getYear();
		}
		else
		{
			artist = "";
			album = "";
			year = "";
		}
		
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = artist;
		audio.trackInfoAlbum = album;
		audio.trackInfoYear = year;
		// A tagged track has no stream status.
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getUri();
		
		Audio77109.refreshTrackInfo( audio );
		
		audio.showingTrackInfo = true;
		Audio77109.prepareTrackInfo( audio );
		audio.showDialog( 2 );
		
		return;
	}
}
