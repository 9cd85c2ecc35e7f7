/*
 * Runnable that opens dialog 2 for one AudioItem with only its title and URI, leaving artist,
 * album, year and Shoutcast text empty. It first removes dialog 3 and clears the pending item and
 * task references.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77145InfoRunnable
    implements Runnable
{

    Audio77145InfoRunnable(Audio77145 owner, AudioItem audioItem)
    {
        super();
        activity = owner;
        item = audioItem;
    }

    public final void run()
    {
        activity.removeDialog(3);
        Audio77145.clearPendingTrackInfoItem(activity);
        Audio77145.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getUri();
        Audio77145.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    private final Audio77145 activity;
    private final AudioItem item;
}
