/*
 * Builds the track-info dialog for a stream from its metadata. When metadata is present, the title
 * gets the stream title appended, and a status and listener summary is stored in
 * trackInfoShoutcast. Otherwise only the item's title is used and the summary is empty. Either way
 * artist, album and year are blanked, details come from the item, and dialog 2 opens after dialog
 * 3 is removed and the task is cleared.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamMetadataCallback2 implements MetadataListener {
    
    final Audio77135 activity;
    final AudioItem item;
    
    StreamMetadataCallback2(Audio77135 context, AudioItem item) {
        this.activity = context;
        this.item = item;
    }
    
    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        activity.removeDialog(3);
        Audio77135.clearTrackInfoTask(activity);
        
        // The check against empty() compares references, so only that exact placeholder instance
        // takes the plain-title path.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            int metadataLength = metadata.getStreamTitle().length();
            
            // For example, title "Radio" and stream title "Song" become "Radio", a blank line,
            // then "Song". An empty stream title leaves the plain title.
            if (metadataLength > 0) {
                String title = item.getTitle();
                String streamTitle = metadata.getStreamTitle();
                activity.trackInfoTitle = title + lineSeparator + lineSeparator + streamTitle;
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            
            // Any non-zero status counts as online.
            int isLive = metadata.getStatus();
            String status;
            if (isLive != 0) {
                status = activity.getString(R.string.metadata_status_online);
            } else {
                status = activity.getString(R.string.metadata_status_offline);
            }
            
            int currentListeners = metadata.getCurrentListeners();
            int uniqueListeners = metadata.getUniqueListeners();
            int peakListeners = metadata.getPeakListeners();
            int maxListeners = metadata.getMaxListeners();
            int bitrate = metadata.getBitrate();
            
            // The current-listeners string takes two arguments, current and then unique; each of
            // the other three strings takes one.
            String currentListenersText = activity.getString(R.string.metadata_current_listeners, 
                new Object[]{Integer.valueOf(currentListeners), Integer.valueOf(uniqueListeners)});
            String peakListenersText = activity.getString(R.string.metadata_peak_listeners, 
                new Object[]{Integer.valueOf(peakListeners)});
            String maxListenersText = activity.getString(R.string.metadata_max_listeners, 
                new Object[]{Integer.valueOf(maxListeners)});
            String bitrateText = activity.getString(R.string.metadata_bitrate, 
                new Object[]{Integer.valueOf(bitrate)});
            
            // The five texts are joined by the platform line separator, with no separator after
            // the bitrate line.
            activity.trackInfoShoutcast = new StringBuilder()
                .append(status).append(lineSeparator)
                .append(currentListenersText).append(lineSeparator)
                .append(peakListenersText).append(lineSeparator)
                .append(maxListenersText).append(lineSeparator)
                .append(bitrateText).toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        
        // These three fields are blank on both paths; only the title, the details and the summary
        // come from the item and the metadata.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDetails = item.getDetails();
        Audio77135.refreshTrackInfoView(activity);
        activity.showingTrackInfo = true;
        Audio77135.resetTrackInfoFields(activity);
        activity.showDialog(2);
    }
}
