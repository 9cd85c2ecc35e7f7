/*
 * Callback that gets a TrackInfo for one AudioItem and fills the activity's track-info fields
 * before opening dialog 2. It clears the pending item and task references and resets the stored
 * scroll offset that Audio77145ScrollRunnable later applies.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77145InfoCallback
    implements TrackInfoListener2
{

    Audio77145InfoCallback(Audio77145 owner, AudioItem audioItem)
    {
        super();
        activity = owner;
        item = audioItem;
    }

    /**
     * Swaps progress dialog 3 for info dialog 2. A null trackInfo leaves artist, album and year
     * empty, while title and URL always come from the item.
     */
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        Audio77145.clearPendingTrackInfoItem(activity);
        activity.trackInfoTitle = item.getTitle();
        if (trackInfo != null)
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
        // The Shoutcast text is always empty on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getUri();
        Audio77145.resetTrackInfoScrollY(activity);
        // The click and cancel listeners clear this flag again.
        activity.showingTrackInfo = true;
        // With the task reference cleared, Audio77145CancelTaskListener finds no task and does
        // nothing.
        Audio77145.clearTrackInfoTask(activity);
        activity.showDialog(2);
    }

    private final Audio77145 activity;
    private final AudioItem item;
}
