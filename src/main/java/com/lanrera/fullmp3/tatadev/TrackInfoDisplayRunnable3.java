/*
 * Shows the track-info dialog for one item with only its title and detail. It removes dialog 3,
 * dismisses the refresh task, stops progress updates, blanks the other fields, initializes the
 * dialog, sets the flag and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoDisplayRunnable3 implements Runnable
{
	final Audio77097 activity;
	final AudioItem item;
	
	TrackInfoDisplayRunnable3( final Audio77097 activity, final AudioItem item )
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog( 3 );
		activity.dismissRefreshTask();
		activity.cancelProgressUpdate();
		
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		
		activity.trackInfoDetail = item.getDetail();
		
		activity.initializeDialog();
		
		activity.showingTrackInfo = true;
		
		activity.showDialog( 2 );
	}
}
