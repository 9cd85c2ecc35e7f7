/*
 * Fills the track-info dialog once track details arrive for an item. It closes dialog 3 and clears
 * dialog state. It takes the title from the item and artist, album and year from the result,
 * blanks the status text and stores the item URL. It then prepares the fields, sets
 * showingTrackInfo and opens dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoDialogListener implements TrackInfoListener2
{

    final Audio77141 activity;
    final AudioItem item;

    TrackInfoDialogListener(Audio77141 audio77141, AudioItem audioitem)
    {
        activity = audio77141;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Audio77141.clearDialogState(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty instead of failing.
        if(trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoYear = trackinfo.getYear();
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        Audio77141.prepareTrackInfo(activity);
        activity.showingTrackInfo = true;
        Audio77141.refreshTrackInfoView(activity);
        activity.showDialog(2);
    }
}
