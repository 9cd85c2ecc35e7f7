/*
 * Receives a TrackInfo for one item and shows it: removes dialog 3, clears old info, fills the
 * activity's track info fields from the item and the info, prepares the dialog and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataInfoCallback2 implements TrackInfoListener2
{
    // ===========================================================
    // Fields
    // ===========================================================

    final Audio77190 audio;
    final AudioItem item;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    MetadataInfoCallback2(Audio77190 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(final TrackInfo info) 
    {
        audio.removeDialog(3);
        audio.clearTrackInfo();
        
        audio.trackInfoTitle = item.getTitle();
        
        // A null info still shows the dialog, with artist, album and year set to empty strings
        // rather than left from an earlier track.
        if (info != null)
        {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        }
        else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        
        audio.trackInfoShoutcast = ""; 
        audio.trackInfoDescription = item.getUri();
        // Preparation runs only after every field is set, so the dialog sees this item's values.
        audio.prepareTrackInfoDialog();
        audio.showingTrackInfo = true;
        audio.resetTrackInfoState();
        audio.showDialog(2);
    }
}
