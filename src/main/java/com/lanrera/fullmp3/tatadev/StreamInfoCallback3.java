/*
 * Receives the track-info lookup result, removes dialog 3 and clears the task, then fills the
 * activity's track-info fields from the item and the result and opens dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamInfoCallback3 implements TrackInfoListener2 {
    
    final Audio77135 activity;
    final AudioItem item;
    
    StreamInfoCallback3(Audio77135 context, AudioItem item) {
        this.activity = context;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        Audio77135.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        
        // A null result still opens the dialog, with artist, album and year set to empty strings.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        
        activity.trackInfoShoutcast = "";
        activity.trackInfoDetails = item.getDetails();
        Audio77135.refreshTrackInfoView(activity);
        activity.showingTrackInfo = true;
        // Here the reset runs after refreshTrackInfoView, which is the reverse of the order used
        // by the fallback runnable.
        Audio77135.resetTrackInfoFields(activity);
        activity.showDialog(2);
    }
}
