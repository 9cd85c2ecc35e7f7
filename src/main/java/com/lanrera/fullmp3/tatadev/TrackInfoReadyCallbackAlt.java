/*
 * Receives fetched tag info for one item. It closes dialog 3, releases the loading lock, fills
 * title, artist, album, year and extra info, then updates the view, clears the task reference and
 * shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoReadyCallbackAlt
    implements TrackInfoListener2
{
    final Audio77189 activity;
    final AudioItem item;

    TrackInfoReadyCallbackAlt(Audio77189 audio77189, AudioItem audioItem)
    {
        activity = audio77189;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        activity.releaseLoadingLock();
        activity.trackInfoTitle = item.getTitle();
        // With a null result the three tag fields are set empty, so no earlier track's tags
        // remain.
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
        activity.trackInfoShoutcast = "";
        activity.trackInfoExtra = item.getExtraInfo();
        activity.updateTrackInfoView();
        activity.showingTrackInfo = true;
        activity.clearTrackInfoTask();
        activity.showDialog(2);
    }
}
