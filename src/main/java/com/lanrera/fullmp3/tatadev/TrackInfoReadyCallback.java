/*
 * Receives fetched tag info for one item, closes dialog 3 and fills the activity's track-info
 * fields. Title and URI always come from the item, and artist, album and year come from the
 * result. It then prepares and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoReadyCallback implements TrackInfoListener2
{
    final Audio77188 activity;
    final AudioItem item;

    TrackInfoReadyCallback(Audio77188 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result is tolerated: artist, album and year become empty strings instead of
        // keeping earlier values.
        if (trackInfo != null)
        {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        }
        else
        {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getUri();
        this.activity.prepareTrackInfoDialog();
        this.activity.showingTrackInfo = true;
        this.activity.resetTrackInfoState();
        this.activity.showDialog(2);
    }
}
