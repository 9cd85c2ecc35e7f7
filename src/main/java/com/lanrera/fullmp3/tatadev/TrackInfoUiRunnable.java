/*
 * Shows the info dialog for an item that has no fetched details. It clears the progress UI and the
 * pending task, takes the title from the item and the description from its URI, blanks the other
 * fields, refreshes the view and opens dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoUiRunnable implements Runnable
{
    final Audio77125                 activity;
    final AudioItem                  item;
    
    TrackInfoUiRunnable(Audio77125  parentActivity, AudioItem  parentItem)
    {
        activity = parentActivity;
        item     = parentItem;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void run()
    {
    	activity.removeDialog(3);
    	activity.stopInfoProgress();
    	activity.clearInfoTask();
    	
    	activity.trackInfoTitle	= item.getTitle();
    	activity.trackInfoArtist	= "";
    	activity.trackInfoAlbum	= "";
    	activity.trackInfoYear	= "";
    	activity.trackInfoShoutcast = "";
    	activity.trackInfoDescription = item.getUri();
    	
    	activity.updateTrackInfoView();
    	// showingTrackInfo is set before showDialog, in the same order as the other track-info
    	// callbacks.
    	activity.showingTrackInfo = true;
    	activity.showDialog(2);
    }
}
