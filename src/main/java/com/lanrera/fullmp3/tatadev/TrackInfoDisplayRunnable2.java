/*
 * Shows the Audio77186 track-info dialog with only the item's title and URL. It removes dialog 3,
 * clears old info and releases the task first. It then blanks every other field, prepares the
 * dialog, sets the showing flag and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoDisplayRunnable2 implements Runnable
{
    final Audio77186 activity;
    final AudioItem item;
    
    TrackInfoDisplayRunnable2(Audio77186 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audio77186.clearTrackInfo(activity);
        // Here the task is released before the fields are filled, whereas the metadata callbacks
        // release it after prepareTrackInfoDialog.
        Audio77186.releaseTrackInfoTask(activity);
        
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        
        Audio77186.prepareTrackInfoDialog(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
