/*
 * Fills Audio77125's track-info fields from a TrackInfo result for one item and opens the info
 * dialog; a null result leaves artist, album and year empty.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback3 implements TrackInfoListener2
{
    final Audio77125  activity;
    final AudioItem   item;
    
    TrackInfoCallback3(Audio77125  parentActivity, AudioItem  parentItem)
    {
        activity = parentActivity;
        item     = parentItem;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        activity.removeDialog(3);
        activity.stopInfoProgress();
    	
    	// The title always comes from the item, never from the info result.
    	activity.trackInfoTitle = item.getTitle();
        
    	if (info != null)
    	{
	        activity.trackInfoArtist = info.getArtist();
	        activity.trackInfoAlbum  = info.getAlbum();
	        activity.trackInfoYear   = info.getYear();
    	}
    	else
    	{
	        activity.trackInfoArtist = "";
	        activity.trackInfoAlbum  = "";
	        activity.trackInfoYear   = "";
    	}
    	
		// Stream statistics are cleared so that data from an earlier stream does not appear for
		// this track.
		activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getUri();
        
        activity.updateTrackInfoView();
        activity.showingTrackInfo = true;
        activity.clearInfoTask();
        activity.showDialog(2);
    }
}
