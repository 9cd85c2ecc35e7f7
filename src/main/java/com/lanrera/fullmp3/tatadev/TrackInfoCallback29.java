/*
 * Receives TrackInfo for one AudioItem and fills Audio77092's track info fields, then shows dialog
 * id 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback29
    implements TrackInfoListener2
{

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Dialog id 3 is removed and the old info cleared first, so the fields below start fresh.
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.trackInfoTitle = item.getTitle();
        // A null TrackInfo blanks artist, album and year. The title always comes from the item,
        // not from trackInfo.
        if(trackInfo != null)
        {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast text is always empty here, and the description takes the item URI.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getUri();
        // The refresh, the flag and the reset all come before showDialog(2).
        activity.refreshTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.resetTrackInfoDialog();
        activity.showDialog(2);
    }

    final Audio77092 activity;
    final AudioItem item;

    TrackInfoCallback29(Audio77092 owner, AudioItem audioItem)
    {
        activity = owner;
        item = audioItem;
    }
}
