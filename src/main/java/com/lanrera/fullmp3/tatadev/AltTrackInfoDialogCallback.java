/*
 * When track info arrives, removes dialog 3 and fills the activity's track-info fields from the
 * item and the result, then shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class AltTrackInfoDialogCallback
    implements TrackInfoListener2
{

    AltTrackInfoDialogCallback(Audio77166 owner, AudioItem audioItem)
    {
        activity = owner;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.trackInfoTitle = item.getTitle();
        // A null result gives empty strings for artist, album and year. Title and description come
        // from the item in either case.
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
        // This path has no stream metadata, so the shoutcast text is always empty.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.prepareTrackInfoDialog();
        // The flag is set before showDialog(2), so it is already true when the dialog appears.
        activity.showingTrackInfo = true;
        activity.resetTrackInfoState();
        activity.showDialog(2);
    }

    final Audio77166 activity;
    final AudioItem item;
}
