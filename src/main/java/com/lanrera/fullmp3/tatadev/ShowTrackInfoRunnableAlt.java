/*
 * Displays only the item's own data. It closes dialog 3, releases the loading lock, clears the
 * track-info task, fills title and extra info with the other fields blank, updates the view, and
 * shows dialog 2 with showingTrackInfo set.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoRunnableAlt
    implements Runnable
{
    final Audio77189 activity;
    final AudioItem item;

    ShowTrackInfoRunnableAlt(Audio77189 audio77189, AudioItem audioItem)
    {
        activity = audio77189;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.releaseLoadingLock();
        activity.clearTrackInfoTask();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoExtra = item.getExtraInfo();
        activity.updateTrackInfoView();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
