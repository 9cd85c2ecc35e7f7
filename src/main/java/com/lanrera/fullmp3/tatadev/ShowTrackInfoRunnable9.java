/*
 * Shows dialog 2 with basic track info built from the item alone: title and URI, every other field
 * empty.
 */
package com.lanrera.fullmp3.tatadev;

final class ShowTrackInfoRunnable9 implements Runnable 
{
    // ===========================================================
    // Fields
    // ===========================================================

    final Audio77190 audio;
    final AudioItem item;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    ShowTrackInfoRunnable9(Audio77190 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() 
    {
        audio.removeDialog(3);
        audio.clearTrackInfo();
                    
        // State is reset before the fields are filled, unlike the metadata callbacks, which reset
        // after.
        audio.resetTrackInfoState();
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";      
        audio.trackInfoDescription = item.getUri(); 
        // All fields are set before preparation, so the dialog shows this item only.
        audio.prepareTrackInfoDialog();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
