/*
 * Turns stream metadata for one item into the activity's track-info fields and shows dialog 2
 * after removing dialog 3. Missing metadata yields the plain item title. Present metadata appends
 * the stream title and builds a multi-line block from status, listener counts and bitrate. Artist,
 * album and year are always cleared, and the description comes from the item.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamInfoHandler implements MetadataListener {
    final Audio77131 activity;
    final AudioItem item;

    StreamInfoHandler(Audio77131 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onStreamMetadata(StreamMetadata metadata) {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        // The comparison is by reference: only null or the shared emptyMetadata instance is
        // treated as empty.
        if (metadata == null || metadata == StreamMetadata.emptyMetadata()) {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        } else {
            String newline = System.getProperty("line.separator");
            // Example: item title "Radio" with stream title "Song" yields "Radio", two line
            // separators, then "Song". An empty stream title gives "Radio" alone.
            if (metadata.getStreamTitle().length() > 0) {
                this.activity.trackInfoTitle = this.item.getTitle() + newline + newline + metadata.getStreamTitle();
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }
            StringBuilder shoutcastInfo = new StringBuilder();
            // A status of 0 selects the offline string and any other value selects online. The
            // five parts are joined with the platform line separator and no trailing one.
            shoutcastInfo.append(metadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline));
            shoutcastInfo.append(newline);
            // Current and unique listener counts share one formatted line. Peak listeners, max
            // listeners and bitrate follow on separate lines.
            shoutcastInfo.append(this.activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())}));
            shoutcastInfo.append(newline);
            shoutcastInfo.append(this.activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())}));
            shoutcastInfo.append(newline);
            shoutcastInfo.append(this.activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())}));
            shoutcastInfo.append(newline);
            shoutcastInfo.append(this.activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())}));
            this.activity.trackInfoShoutcast = shoutcastInfo.toString();
        }
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.prepareTrackInfoDialog();
        // The flag is set before resetTrackInfoState and showDialog(2), so it is already true
        // while the dialog is created.
        this.activity.showingTrackInfo = true;
        this.activity.resetTrackInfoState();
        this.activity.showDialog(2);
    }
}
