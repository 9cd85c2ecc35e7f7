/*
 * Shows the track-info dialog for one item with only its title and URL. It closes dialog 3, clears
 * dialog state, refreshes the view and blanks artist, album, year and status text. It then
 * prepares the fields, sets showingTrackInfo and opens dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoRunnable3 implements Runnable
{

    final Audio77141 activity;
    final AudioItem item;

    ShowTrackInfoRunnable3(Audio77141 audio77141, AudioItem audioitem)
    {
        activity = audio77141;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audio77141.clearDialogState(activity);
        Audio77141.refreshTrackInfoView(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        Audio77141.prepareTrackInfo(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
