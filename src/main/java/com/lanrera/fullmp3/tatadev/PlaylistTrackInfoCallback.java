/*
 * Receives track info for one playlist item and shows it in the Audio77186 track-info dialog. It
 * removes dialog 3 and clears old info. It takes the title from the item and artist, album and
 * year from the result, blanks the stream text and stores the item URL. It then prepares the
 * dialog, sets the showing flag, releases the task and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class PlaylistTrackInfoCallback implements TrackInfoListener2
{
    final Audio77186 activity;
    final AudioItem item;
    
    
    PlaylistTrackInfoCallback(Audio77186 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        Audio77186.clearTrackInfo(activity);
        
        activity.trackInfoTitle = item.getTitle();
        
        // A null result still opens the dialog, with empty strings for artist, album and year.
        if(trackInfo != null)
        {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        
        activity.trackInfoShoutcast = "";
        
        activity.trackInfoUrl = item.getUrl();
        
        Audio77186.prepareTrackInfoDialog(activity);
        activity.showingTrackInfo = true;
        Audio77186.releaseTrackInfoTask(activity);
        activity.showDialog(2);
    }
}
