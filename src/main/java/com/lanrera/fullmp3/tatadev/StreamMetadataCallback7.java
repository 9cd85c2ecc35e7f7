/*
 * Turns stream metadata for one item into the Audio77186 track-info dialog. After removing dialog
 * 3 and clearing old info, it sets the title and a multi-line listener and bitrate summary. It
 * blanks album, artist and year and stores the item URL. It then prepares the dialog, sets the
 * showing flag, releases the task and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamMetadataCallback7 implements MetadataListener
{
    final Audio77186 activity;
    final AudioItem item;
    
    StreamMetadataCallback7(Audio77186 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onStreamMetadata(StreamMetadata metadata)
    {
        activity.removeDialog(3);
        Audio77186.clearTrackInfo(activity);
        
        String newLine = System.getProperty("line.separator");
        
        // Null and the shared empty instance, compared by identity, both give the plain item title
        // and no summary.
        if(metadata == null || metadata == StreamMetadata.empty())
        {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        else
        {
            // Any nonzero status reads as online; only 0 reads as offline.
            String status = (metadata.getStatus() != 0) ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline);
            String info;
            // A non-empty stream title goes under the item title after two line separators; for
            // example, A and B give A, separator, separator, B.
            if(metadata.getTitle().length() > 0)
            {
                activity.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getTitle();
            }
            else
            {
                activity.trackInfoTitle = item.getTitle();
            }
            
            // The summary has five parts joined by the platform line separator with none trailing:
            // status, current and total listeners, peak, max, then bitrate.
            info = status + newLine;
            info = info + activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getTotalListeners()) + newLine;
            info = info + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newLine;
            info = info + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newLine;
            info = info + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
            activity.trackInfoShoutcast = info;
        }
        
        activity.trackInfoAlbum = "";
        activity.trackInfoArtist = "";
        activity.trackInfoYear = "";
        activity.trackInfoUrl = item.getUrl();
        
        Audio77186.prepareTrackInfoDialog(activity);
        activity.showingTrackInfo = true;
        Audio77186.releaseTrackInfoTask(activity);
        activity.showDialog(2);
    }
}
