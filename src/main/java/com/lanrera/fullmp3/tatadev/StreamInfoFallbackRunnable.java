/*
 * Opens the track-info dialog with only the item's title and details when no lookup result is
 * used. It removes dialog 3 and clears the task first, then blanks the remaining fields.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamInfoFallbackRunnable implements Runnable {
    
    final Audio77135 activity;
    final AudioItem item;
    
    StreamInfoFallbackRunnable(Audio77135 context, AudioItem item) {
        this.activity = context;
        this.item = item;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio77135.clearTrackInfoTask(activity);
        // Here the reset runs before the fields are assigned, the reverse of the callback's order.
        Audio77135.resetTrackInfoFields(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDetails = item.getDetails();
        Audio77135.refreshTrackInfoView(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
