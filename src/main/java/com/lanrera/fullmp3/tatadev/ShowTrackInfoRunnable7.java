/*
 * Shows dialog 2 with only the item's title and URL, blanking artist, album, extra and stream
 * info. Pending info is cleared before the fields are filled.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoRunnable7 implements Runnable {

    ShowTrackInfoRunnable7(Audio77179 audio, AudioItem audioItem) {
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before the reset.
        activity.removeDialog(3);
        Audio77179.resetInfoState(activity);
        Audio77179.clearPendingInfo(activity);
        activity.trackTitle = item.getTitle();
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoExtra = "";
        activity.streamInfo = "";
        activity.itemUrl = item.getUrl();
        Audio77179.prepareInfoDialog(activity);
        activity.infoDialogOpen = true;
        activity.showDialog(2);
    }

    final Audio77179 activity;
    final AudioItem item;
}
