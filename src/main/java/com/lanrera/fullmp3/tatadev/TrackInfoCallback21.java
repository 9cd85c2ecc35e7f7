package com.lanrera.fullmp3.tatadev;

/**
 * Fills the activity's info fields from the track info for item, then shows dialog 2.
 */
final class TrackInfoCallback21 implements TrackInfoListener2  {
    final Audio77067 activity;
    final AudioItem item;
    
    TrackInfoCallback21(Audio77067 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // remove loading dialog regardless of the result
        activity.removeDialog(3);
        
        Audio77067.access$4400(activity);
        
        activity.dialogTitle = item.getTitle();
        
        // without track info the info lines stay empty
        if (trackInfo != null) {
            activity.infoLine1 = trackInfo.getArtist();
            activity.infoLine2 = trackInfo.getAlbum();
            activity.infoLine3 = trackInfo.getYear();
        } else {
            activity.infoLine1 = "";
            activity.infoLine2 = "";
            activity.infoLine3 = "";
        }
        
        // metadata text is not used for tracks
        activity.metadataText = "";
        
        // The item's URL is used whether or not track info arrived.
        activity.infoUrl = item.getUrl();
        
        Audio77067.access$4800(activity);
        
        // show dialog
        activity.dialogShown = true;
        // dialogShown is set before the dialog is shown. The OK and cancel listeners clear it
        // again.
        Audio77067.access$5100(activity);
        activity.showDialog(2);
    }
}
