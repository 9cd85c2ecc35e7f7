/*
 * Fills the track-info fields of an Audio77188 activity from the stream metadata for one item,
 * then shows dialog 2. On callback it removes dialog 3 and clears earlier track info. It then
 * builds the title and a multi-line status text from the metadata, blanks album, artist and year,
 * and puts the item's URI into the description. Last, it prepares the dialog, sets the showing
 * flag, resets track-info state and shows the dialog.
 */
package com.lanrera.fullmp3.tatadev;

final class AlternateStreamMetadataCallback implements MetadataListener
{
    final Audio77188 activity;
    final AudioItem item;
    
    
    AlternateStreamMetadataCallback(Audio77188 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onStreamMetadata(StreamMetadata metadata)
    {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        
        String newLine = System.getProperty("line.separator");
        
        // A null result and the shared empty instance, compared by reference, both fall back to
        // the bare item title with no status text.
        if(metadata == null || metadata == StreamMetadata.emptyMetadata())
        {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        else
        {
            // Any nonzero status reads as online; only 0 reads as offline.
            String status = (metadata.getStatus() != 0) ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline);
            String info;
            // The stream title is appended only when it is non-empty; for example, title A and
            // stream title B give A, two line separators, then B.
            if(metadata.getStreamTitle().length() > 0)
            {
                activity.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getStreamTitle();
            }
            else
            {
                activity.trackInfoTitle = item.getTitle();
            }
            
            // The five parts are joined by the platform line separator with none trailing: status,
            // current and unique listeners, peak, max, then bitrate.
            info = status + newLine;
            info = info + activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newLine;
            info = info + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newLine;
            info = info + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newLine;
            info = info + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
            activity.trackInfoShoutcast = info;
        }
        
        activity.trackInfoAlbum = "";
        activity.trackInfoArtist = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getUri();
        
        // Every field is assigned before prepareTrackInfoDialog runs, and showDialog(2) comes
        // last.
        activity.prepareTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.resetTrackInfoState();
        activity.showDialog(2);
    }
}
