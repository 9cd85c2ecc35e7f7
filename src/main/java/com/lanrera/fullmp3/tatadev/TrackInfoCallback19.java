/*
 * Fills the track-info dialog from a fetched TrackInfo for one item. It closes the wait dialog and
 * clears the old info, sets the title and, when present, artist, album and year. It blanks the
 * shoutcast text and uses the item's URI as the description. Then it prepares the dialog texts,
 * sets the flag, calls resetTrackInfoState and shows the dialog.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback19
implements TrackInfoListener2 {
    final Audio77182 activity;
    final AudioItem item;

    TrackInfoCallback19(Audio77182 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(Audio77182.DIALOG_GETTING_TRACK_INFO);
        this.activity.clearTrackInfo();
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year left empty.
        if(trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }

        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getUri();
        this.activity.prepareTrackInfoDialog();
        this.activity.showingTrackInfo = true;
        this.activity.resetTrackInfoState();
        this.activity.showDialog(Audio77182.DIALOG_TRACK_INFO);
    }
}
