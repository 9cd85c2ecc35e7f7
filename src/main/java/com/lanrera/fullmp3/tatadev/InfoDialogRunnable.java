/*
 * Replaces dialog 3 with dialog 2 for one item, using only what the item itself holds. It removes
 * dialog 3, dismisses loading and resets the track-info state. It then sets the title and image
 * from the item, blanks the other fields, pushes them into the views and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

/**
 * Runnable that shows the info dialog on the UI thread.
 */
final class InfoDialogRunnable implements Runnable {
    final Audio77104 activity;
    final AudioItem item;

    InfoDialogRunnable(Audio77104 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Audio77104.dismissLoading(activity);
        Audio77104.resetTrackInfoState(activity);

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoImage = item.getImage();

        // The fields must all be set before updateTrackInfoViews reads them. showingTrackInfo is
        // raised just before dialog 2 opens.
        Audio77104.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
