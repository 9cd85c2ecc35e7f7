/*
 * Fills the activity's title, artist, album and extra fields from looked-up track info, then shows
 * dialog 2. A null result leaves those three blank, and streamInfo is always cleared.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback18 implements TrackInfoListener2 {

    TrackInfoCallback18(Audio77179 audio, AudioItem audioItem) {
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed and info state reset before rebuilding the fields.
        activity.removeDialog(3);
        Audio77179.resetInfoState(activity);
        activity.trackTitle = item.getTitle();
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.getArtist();
            activity.infoAlbum = trackInfo.getAlbum();
            activity.infoExtra = trackInfo.getExtra();
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoExtra = "";
        }
        activity.streamInfo = "";
        activity.itemUrl = item.getUrl();
        Audio77179.prepareInfoDialog(activity);
        // The flag is set before clearPendingInfo and showDialog.
        activity.infoDialogOpen = true;
        Audio77179.clearPendingInfo(activity);
        activity.showDialog(2);
    }

    final Audio77179 activity;
    final AudioItem item;
}
