/*
 * Shows the track-info dialog with only the item's title and description, leaving artist, album,
 * year and shoutcast text blank. Dialog 3 is removed first and dialog 2 shown last.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoRunnable5
    implements Runnable
{

    TrackInfoRunnable5(Audio77165 owner, AudioItem audioItem)
    {
        activity = owner;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        // Here resetTrackInfoState runs before the fields are filled, not after showingTrackInfo
        // is set as in the callbacks.
        activity.resetTrackInfoState();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.prepareTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio77165 activity;
    final AudioItem item;
}
