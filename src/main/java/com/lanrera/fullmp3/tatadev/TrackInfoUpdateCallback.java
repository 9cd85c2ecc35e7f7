/*
 * Fills the track-info fields for one item from a loaded tag and shows dialog 2, after removing
 * dialog 3 and dismissing the refresh task.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoUpdateCallback implements TrackInfoListener2
{
	final Audio77097 activity;
	final AudioItem item;

	TrackInfoUpdateCallback( final Audio77097 activity, final AudioItem item )
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfoReceived( final LoaderInfo tag )
	{
		activity.removeDialog( 3 );
		activity.dismissRefreshTask();
	
		activity.trackInfoTitle = item.getTitle();
		
		// A null tag leaves artist, album and year blank; the shoutcast field is blank on this
		// path in every case.
		if ( tag != null )
		{
			activity.trackInfoArtist = tag.getArtist();
			activity.trackInfoAlbum = tag.getAlbum();
			activity.trackInfoYear = tag.getYear();
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		
		activity.trackInfoShoutcast = "";
		
		activity.trackInfoDetail = item.getDetail();
		
		activity.initializeDialog();
		
		activity.showingTrackInfo = true;
		
		// Progress updates are stopped before the dialog is shown.
		activity.cancelProgressUpdate();
		
		activity.showDialog( 2 );
	}
}
