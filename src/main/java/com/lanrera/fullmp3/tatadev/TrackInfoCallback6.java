/*
 * Receives the track-info result, removes dialog 3 and clears the stored info, then fills title,
 * artist, album, year and description from the item and the result before preparing and opening
 * dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback6 implements TrackInfoListener2 {
    
    final Audio77132 activity;
    final AudioItem item;
    
    TrackInfoCallback6(Audio77132 context, AudioItem item) {
        this.activity = context;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.trackInfoTitle = item.getTitle();
        
        // A null result still opens the dialog, with artist, album and year as empty strings.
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
        activity.trackInfoDescription = item.getDescription();
        activity.prepareTrackInfoDialog();
        activity.showingTrackInfo = true;
        // The state is reset after the dialog is prepared, the reverse of the fallback runnable's
        // order.
        activity.resetTrackInfoState();
        activity.showDialog(2);
    }
}
