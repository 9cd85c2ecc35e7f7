/*
 * Track-info callback for one AudioItem. It removes dialog 3 and copies the item's title and URL
 * into the activity, along with artist, album and year from the TrackInfo. It then binds the
 * fields to views and shows dialog 2. A null TrackInfo leaves artist, album and year empty.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77146InfoCallback
    implements TrackInfoListener2
{

    Audio77146InfoCallback(Audio77146 audio77146, AudioItem audioitem)
    {
        super();
        activity = audio77146;
        item = audioitem;
    }

    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Audio77146.clearTrackInfo(activity);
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
        // The Shoutcast text stays empty here; only Audio77146MetadataCallback fills it.
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        Audio77146.bindTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        Audio77146.resetTrackInfoTask(activity);
        activity.showDialog(2);
    }

    private final Audio77146 activity;
    private final AudioItem item;
}
