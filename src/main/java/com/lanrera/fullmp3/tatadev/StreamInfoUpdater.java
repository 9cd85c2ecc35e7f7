/*
 * Shows an item's tags in the track-info dialog. The title always comes from the item and the
 * description from its URI. Artist, album and year come from the TrackInfo, or become empty
 * strings when it is null; the shoutcast text is always empty.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamInfoUpdater implements TrackInfoListener2 {
    final Audio77070 activity;
    final AudioItem item;

    StreamInfoUpdater(Audio77070 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.trackInfoTitle = this.item.getTitle();
        // Getter results are assigned exactly as returned, so any null from them reaches the
        // fields unchanged.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }

        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getUri();
        this.activity.populateTrackInfo();
        // showingTrackInfo is raised before the dialog is shown, so the dialog listeners can clear
        // it.
        this.activity.showingTrackInfo = true;
        this.activity.prepareTrackInfoDialog();
        this.activity.showDialog(Audio77070.DIALOG_TRACK_INFO);
    }
}
