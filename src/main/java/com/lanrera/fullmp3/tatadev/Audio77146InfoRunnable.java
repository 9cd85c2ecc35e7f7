/*
 * Runnable that shows dialog 2 for one AudioItem with only its title and URL. Artist, album, year
 * and Shoutcast text are left empty. It removes dialog 3 and clears the track info and task before
 * filling the fields.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77146InfoRunnable
    implements Runnable
{

    Audio77146InfoRunnable(Audio77146 audio77146, AudioItem audioitem)
    {
        super();
        activity = audio77146;
        item = audioitem;
    }

    public final void run()
    {
        activity.removeDialog(3);
        Audio77146.clearTrackInfo(activity);
        Audio77146.resetTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        Audio77146.bindTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    private final Audio77146 activity;
    private final AudioItem item;
}
