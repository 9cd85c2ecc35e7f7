/*
 * Shows info dialog 2 for an item that has no track details. It first removes dialog 3 and the
 * progress indicator and refreshes the buttons. The title and subtitle come from the item, and
 * artist, album, genre and metadata text are blank.
 */
package com.lanrera.fullmp3.tatadev;

final class ResetTrackInfoTask implements Runnable {
    final Audio77114 activity;
    final AudioItem item;

    ResetTrackInfoTask(Audio77114 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio77114.dismissProgress(activity);
        Audio77114.updateButtons(activity);
        this.activity.title = this.item.getTitle();
        this.activity.artist = "";
        this.activity.album = "";
        this.activity.genre = "";
        this.activity.metadataText = "";
        this.activity.subtitle = this.item.getSubtitle();
        Audio77114.prepareInfoDialog(activity);
        this.activity.infoDialogShown = true;
        this.activity.showDialog(2);
    }
}
