/*
 * Fills the activity's track-info fields from stream metadata and shows the track-info dialog.
 * With real metadata, the title gains the stream title, and the shoutcast text lists status,
 * current and unique listeners, peak, maximum and bitrate on separate lines. With null or the
 * shared empty metadata, only the item title is used and the shoutcast text is empty. Album,
 * artist and year are always blank, and the description is the item's URI.
 */
package com.lanrera.fullmp3.tatadev;

final class ListenerStatsUpdater implements MetadataListener {
    final Audio77070 activity;
    final AudioItem item;

    ListenerStatsUpdater(Audio77070 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        // Removing dialog id 3 discards its cached instance, so a later showDialog for that id
        // builds it again.
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        // The comparison is by reference to emptyMetadata(), so only that exact instance counts as
        // empty.
        if (metadata != null && metadata != StreamMetadata.emptyMetadata()) {
            String separator = System.getProperty("line.separator");
            // Example: item "Radio" with stream title "Song" gives "Radio", two line separators,
            // then "Song"; an empty stream title leaves just "Radio".
            if (metadata.getStreamTitle().length() > 0) {
                this.activity.trackInfoTitle = this.item.getTitle() + separator + separator + metadata.getStreamTitle();
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }

            // A status of 0 reads as offline; any other value reads as online.
            StringBuilder builder = (new StringBuilder()).append(
                    metadata.getStatus() != 0 ?
                            this.activity.getString(R.string.metadata_status_online) :
                            this.activity.getString(R.string.metadata_status_offline)
            ).append(separator).append(this.activity.getString(R.string.metadata_current_listeners, new Object[]{
                    Integer.valueOf(metadata.getCurrentListeners()),
                    Integer.valueOf(metadata.getUniqueListeners()
)
            })).append(separator).append(this.activity.getString(R.string.metadata_peak_listeners, new Object[]{
                    Integer.valueOf(metadata.getPeakListeners())
            })).append(separator).append(this.activity.getString(R.string.metadata_max_listeners, new Object[]{
                    Integer.valueOf(metadata.getMaxListeners())
            })).append(separator).append(this.activity.getString(R.string.metadata_bitrate, new Object[]{
                    Integer.valueOf(metadata.getBitrate())
            }));
            this.activity.trackInfoShoutcast = builder.toString();
        } else {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        }

        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getUri();
        this.activity.populateTrackInfo();
        // The flag is raised before the dialog is shown, so the dialog's cancel and dismiss
        // listeners can clear it.
        this.activity.showingTrackInfo = true;
        this.activity.prepareTrackInfoDialog();
        this.activity.showDialog(Audio77070.DIALOG_TRACK_INFO);
    }
}
