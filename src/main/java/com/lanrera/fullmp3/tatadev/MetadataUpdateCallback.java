/*
 * Fills Audio77177's track-info fields from stream metadata for one item, then replaces dialog 3
 * with dialog 2. With no metadata, the title is the item's own and the extra text block is empty.
 * Otherwise a non-empty stream title is added below the item title, and a block of status,
 * listener counts and bitrate is built from string resources. Artist, album and year are always
 * blanked, and the description comes from the item.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataUpdateCallback implements MetadataListener {

    final Audio77177 activity;

    final AudioItem item;

    MetadataUpdateCallback(final Audio77177 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(final StreamMetadata metadata) {

        activity.removeDialog(3);

        activity.clearTrackInfo();

        // This is an identity comparison: only the instance returned by StreamMetadata.emptyMetadata()
        // counts as no metadata.
        if ((metadata == null) || (metadata == StreamMetadata.emptyMetadata())) {

            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";

        } else {

            // Two separators leave a blank line between the two titles. For example, item "Radio"
            // with stream title "Song" gives "Radio", an empty line, then "Song".
            final String nl = System.getProperty("line.separator");

            if (metadata.getStreamTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + nl + nl + metadata.getStreamTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            // Any nonzero status selects the online string. Each count is formatted into its own
            // resource string, and the lines are joined with the same separator.
            activity.trackInfoShoutcast =
                (
                    (metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline))
                    + nl + activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
                    + nl + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
                    + nl + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
                    + nl + activity.getString(R.string.metadata_bitrate, metadata.getBitrate())
                );
        }

        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        // The description always comes from the item, whichever metadata branch was taken.
        activity.trackInfoDescription = item.getDescription();

        activity.prepareTrackInfoDialog();

        activity.showingTrackInfo = true;

        activity.resetTrackInfoState();

        activity.showDialog(2);
    }
}
