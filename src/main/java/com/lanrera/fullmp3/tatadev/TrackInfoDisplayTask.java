/*
 * Shows dialog 2 for an item with only its title and URL, blanking artist, album, genre and extra
 * info.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoDisplayTask implements Runnable {

    final Audio77075 activity;
    final AudioItem item;

    TrackInfoDisplayTask(Audio77075 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio77075.clearInfoFields(activity);
        // Unlike the info appliers, the views are updated here before the new fields and
        // infoShowing are set.
        Audio77075.updateInfoViews(activity);
        activity.trackName = item.getTitle();
        activity.artistName = "";
        activity.albumName = "";
        activity.genre = "";
        activity.extraInfo = "";
        activity.url = item.getUrl();
        Audio77075.prepareInfo(activity);
        activity.infoShowing = true;
        activity.showDialog(2);
    }
}
