/*
 * Turns stream metadata for one item into Audio77124's track-info fields and opens the info
 * dialog. It first removes dialog 3 and stops the progress indicator. It then fills the title and
 * the stream statistics from the metadata, or from the item alone when there is none. Artist,
 * album and year are blanked, the URL is set, updateTrackInfoView runs, and dialog 2 is shown.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataLoadCallback implements MetadataListener
{
    final Audio77124  activity;
    final AudioItem   item;
    
    MetadataLoadCallback(Audio77124  parentActivity, AudioItem  parentItem)
    {
        activity = parentActivity;
        item     = parentItem;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onStreamMetadata(StreamMetadata metadata)
    {
        activity.removeDialog(3);
        activity.stopInfoProgress();
        
        // The empty singleton is compared by reference, so it counts the same as null.
        if (metadata != null && metadata != StreamMetadata.empty())
        {
            final String cr = System.getProperty("line.separator");
            
            // With a current song, the title is the item title, two line separators, then the
            // song, e.g. "Radio", a blank line, "Hits".
            if (metadata.getCurrentSong().length() > 0)
                activity.trackInfoTitle = item.getTitle() + cr + cr + metadata.getCurrentSong();
            else
                activity.trackInfoTitle = item.getTitle();
            
            // A non-zero status reads as online and zero as offline; five lines are joined with
            // the platform line separator.
            activity.trackInfoShoutcast = (metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + cr +
                        activity.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getListeners()), Integer.valueOf(metadata.getUniqueListeners())) + cr +
                        activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())) + cr +
                        activity.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())) + cr +
                        activity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
        }
        else
        {
            activity.trackInfoTitle     = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum  = "";
        activity.trackInfoYear   = "";
        activity.trackInfoUrl    = item.getUrl();
        
        // All fields are set before updateTrackInfoView and showDialog, so the dialog shows this
        // item's data.
        activity.updateTrackInfoView();
        activity.showingTrackInfo = true;
        activity.clearInfoTask();
        activity.showDialog(2);
    }
}
