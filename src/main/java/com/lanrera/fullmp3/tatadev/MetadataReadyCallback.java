/*
 * Receives stream metadata for one item. It closes dialog 3, releases the loading lock, fills the
 * activity's track-info fields from the item and the metadata, then shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataReadyCallback
    implements MetadataListener
{
    final Audio77189 activity;
    final AudioItem item;

    MetadataReadyCallback(Audio77189 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata)
    {
        this.activity.removeDialog(3);
        this.activity.releaseLoadingLock();
        // The metadata is compared by reference with StreamMetadata.empty(). Null or that value
        // takes the else branch, which keeps just the item title and leaves the station text
        // empty.
        if ((metadata != null) && (metadata != StreamMetadata.empty()))
        {
            String separator = System.getProperty("line.separator");
            // Example: title "News" and song title "Live" give "News", two line separators, then
            // "Live". An empty song title leaves just "News".
            if (metadata.getSongTitle().length() > 0)
                this.activity.trackInfoTitle = this.item.getTitle() + separator + separator + metadata.getSongTitle();
            else
                this.activity.trackInfoTitle = this.item.getTitle();
            // Five lines joined by the platform separator: online when getStatus() is nonzero,
            // else offline; then current and unique listeners, peak, max and bitrate.
            this.activity.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online)
                            : this.activity.getString(R.string.metadata_status_offline)).append(separator)
                    .append(this.activity.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
                    .append(this.activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(separator)
                    .append(this.activity.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(separator)
                    .append(this.activity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
        }
        else
        {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so values from an earlier item do not
        // carry over.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoExtra = this.item.getExtraInfo();
        this.activity.updateTrackInfoView();
        this.activity.showingTrackInfo = true;
        this.activity.clearTrackInfoTask();
        this.activity.showDialog(2);
    }
}
