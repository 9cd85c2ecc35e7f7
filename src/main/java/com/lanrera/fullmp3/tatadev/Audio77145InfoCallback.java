package com.lanrera.fullmp3.tatadev;

final class Audio77145InfoCallback
    implements TrackInfoListener2
{

    Audio77145InfoCallback(Audio77145 audio77145, AudioItem audioitem)
    {
        super();
        activity = audio77145;
        item = audioitem;
    }

    /**
     * Swaps progress dialog 3 for info dialog 2. A null trackinfo leaves artist, album and year
     * empty, while title and URL always come from the item.
     */
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Audio77145.clearPendingTrackInfoItem(activity);
        activity.trackInfoTitle = item.getTitle();
        if (trackinfo != null)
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
        activity.trackInfoDescription = item.getUri();
        Audio77145.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        // The task is reset after the fields are filled and before dialog 2 shows.
        Audio77145.clearTrackInfoTask(activity);
        activity.showDialog(2);
    }

    private final Audio77145 activity;
    private final AudioItem item;
}
