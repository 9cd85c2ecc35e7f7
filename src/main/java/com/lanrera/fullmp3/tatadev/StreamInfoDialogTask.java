/*
 * Replaces dialog 3 with dialog 2 for one item, showing only its title and path while artist,
 * album, genre and comment are blanked.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamInfoDialogTask implements Runnable {
    final Audio77117 activity;
    final AudioItem item;

    StreamInfoDialogTask(Audio77117 audio77117, AudioItem audioItem) {
        this.activity = audio77117;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        Audio77117.clearTrackInfo(this.activity);
        // The view is updated before the fields are filled here, whereas StreamInfoLoadedCallback
        // updates it after showPlaybackInfo.
        Audio77117.updateTrackView(this.activity);
        this.activity.title = this.item.getTitle();
        this.activity.artist = "";
        this.activity.album = "";
        this.activity.genre = "";
        this.activity.comment = "";
        this.activity.path = this.item.getPath();
        Audio77117.showPlaybackInfo(this.activity);
        this.activity.dialogShowing = true;
        this.activity.showDialog(2);
    }
}
