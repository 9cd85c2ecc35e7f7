/*
 * Shows basic track info for one item without fetched tags. It closes dialog 3, resets the
 * activity's track-info state, sets the title and uses the URI as description with the other
 * fields blank, prepares the dialog and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoRunnable8
    implements Runnable
{
    final Audio77188 activity;
    final AudioItem item;

    ShowTrackInfoRunnable8(Audio77188 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.resetTrackInfoState();
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getUri();
        this.activity.prepareTrackInfoDialog();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
