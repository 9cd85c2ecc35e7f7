/*
 * Takes stream metadata for one item and fills the activity's info fields before showing dialog 2.
 * With metadata present, the title gains the current song after two line separators when a song is
 * reported, and comment lists status, current and unique listeners, peak and max listeners and
 * bitrate, one per line. With null or the empty metadata only the item title is kept and comment
 * is blank. Artist, album and genre are cleared in both cases and path comes from the item.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataLoadedCallback implements MetadataListener {
    final Audio77117 activity;
    final AudioItem item;

    MetadataLoadedCallback(Audio77117 audio77117, AudioItem audioItem) {
        this.activity = audio77117;
        this.item = audioItem;
    }

    @Override // com.lanrera.fullmp3.tatadev.MetadataListener
    public final void onStreamMetadata(StreamMetadata streamMetadata) {
        this.activity.removeDialog(3);
        Audio77117.clearTrackInfo(this.activity);
        // The empty check is a reference comparison, so only the exact object
        // StreamMetadata.empty() returns, or null, takes the blank branch.
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
            String property = System.getProperty("line.separator");
            if (streamMetadata.getCurrentSong().length() > 0) {
                // For example, title "Radio" and song "Song" give "Radio\n\nSong" where the
                // separator is "\n".
                this.activity.title = this.item.getTitle() + property + property + streamMetadata.getCurrentSong();
            } else {
                this.activity.title = this.item.getTitle();
            }
            // A nonzero getStatus() reads as online and zero as offline.
            this.activity.comment = (streamMetadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)) + property + this.activity.getString(R.string.metadata_current_listeners, Integer.valueOf(streamMetadata.getListeners()), Integer.valueOf(streamMetadata.getUniqueListeners())) + property + this.activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamMetadata.getPeakListeners())) + property + this.activity.getString(R.string.metadata_max_listeners, Integer.valueOf(streamMetadata.getMaxListeners())) + property + this.activity.getString(R.string.metadata_bitrate, Integer.valueOf(streamMetadata.getBitrate()));
        } else {
            this.activity.title = this.item.getTitle();
            this.activity.comment = "";
        }
        this.activity.artist = "";
        this.activity.album = "";
        this.activity.genre = "";
        this.activity.path = this.item.getPath();
        Audio77117.showPlaybackInfo(this.activity);
        this.activity.dialogShowing = true;
        Audio77117.updateTrackView(this.activity);
        this.activity.showDialog(2);
    }
}
