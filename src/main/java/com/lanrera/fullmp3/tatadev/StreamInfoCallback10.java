/*
 * Receives stream metadata for an item and fills the Audio77067 dialog fields before showing
 * dialog 2. With no metadata, or the StreamMetadata.empty() instance, only the item title is used;
 * otherwise the stream title is appended to the title and metadataText becomes five lines: status,
 * current and unique listeners, peak, max and bitrate. The three info lines are blanked and
 * infoUrl set in both cases, and dialogShown is raised before showDialog.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamInfoCallback10 implements MetadataListener {
    final Audio77067 activity;
    final AudioItem item;
    
    StreamInfoCallback10(Audio77067 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        // remove loading dialog regardless of the result
        activity.removeDialog(3);
        
        Audio77067.access$4400(activity);
        
        // without metadata only the item title is used
        if (metadata == null || metadata == StreamMetadata.empty()) 
            {
            activity.dialogTitle = item.getTitle();
            activity.metadataText = "";
        } else {
            // The platform line separator joins every line built below.
            String nl = System.getProperty("line.separator");
            int streamStatus = metadata.getStatus();
            String line1 = "";
            String line2 = "";
            String line3 = "";
            String line4 = "";
            String line5 = "";
            String onlineCaption = activity.getString(R.string.metadata_status_online);
            String offlineCaption = activity.getString(R.string.metadata_status_offline);
            // Any non-zero status counts as online; only 0 shows the offline caption.
            String streamStatusText = streamStatus != 0 ? onlineCaption : offlineCaption;
            
            // append the stream title to the item title when present
            if (metadata.getStreamTitle().length() > 0) {
               // Two separators leave a blank line between the titles, for example "Item", empty
               // line, "Stream title".
               activity.dialogTitle =  item.getTitle() + nl + nl + metadata.getStreamTitle();
            } else {
               activity.dialogTitle =  item.getTitle();
            }

            // build whole info strings
            line1 = streamStatusText;
            line2 = activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners());
            line3 = activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners());
            line4 = activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners());
            line5 = activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
            // Example: status 1 gives the online caption as the first line, followed by the four
            // formatted listener and bitrate lines.
            activity.metadataText = line1 + nl + line2 + nl + line3 + nl + line4 + nl + line5;
        }
        
        // Info lines are only used for track details, so they are cleared for streams.
        activity.infoLine1 = "";
        activity.infoLine2 = "";
        activity.infoLine3 = "";
        activity.infoUrl = item.getUrl();
        Audio77067.access$4800(activity);
        
        // show dialog
        activity.dialogShown = true;
        // access$5100 runs after all fields are set and just before showDialog.
        Audio77067.access$5100(activity);
        activity.showDialog(2);
    }
}
