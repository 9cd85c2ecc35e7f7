/*
 * Turns stream metadata for one item into the track info dialog. It first removes the loading
 * dialog and clears any earlier info. It then builds a title and a status text. Artist, album and
 * year are set blank and the description is set to the item URI. Finally it prepares and shows the
 * track info dialog.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataCallback14 implements MetadataListener {
    final Audio77103 player;
    final AudioItem item;

    MetadataCallback14(Audio77103 audio, AudioItem audioItem) {
        this.player = audio;
        this.item = audioItem;
    }

    public final void onStreamMetadata(StreamMetadata streamMetadata) {
        Audio77103 audio = this.player;
        audio.removeDialog(Audio77103.DIALOG_GETTING_TRACK_INFO_ID);
        this.player.clearTrackInfo();
        // Null, or the same object as StreamMetadata.emptyMetadata() (compared with ==), falls
        // back to the plain title with no status text.
        if (streamMetadata == null || streamMetadata == StreamMetadata.emptyMetadata()) {
            this.player.trackInfoTitle = this.item.getTitle();
            this.player.trackInfoShoutcast = "";
        } else {
            // Two separators in a row leave a blank line between the item title and the stream
            // title, for example "Title", an empty line, then "Song".
            String lineSeparator = System.getProperty("line.separator");
            // An empty stream title leaves just the item title.
            if (streamMetadata.getStreamTitle().length() > 0) {
                this.player.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + streamMetadata.getStreamTitle();
            } else {
                this.player.trackInfoTitle = this.item.getTitle();
            }
            // Any nonzero status counts as online. The text has five lines: status, current and
            // unique listeners, peak, max and bitrate. Each comes from a formatted string
            // resource.
            this.player.trackInfoShoutcast = new StringBuilder().append(streamMetadata.getStatus() != 0 ? this.player.getString(R.string.metadata_status_online) : this.player.getString(R.string.metadata_status_offline)).append(lineSeparator).append(this.player.getString(R.string.metadata_current_listeners, Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners()))).append(lineSeparator).append(this.player.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamMetadata.getPeakListeners()))).append(lineSeparator).append(this.player.getString(R.string.metadata_max_listeners, Integer.valueOf(streamMetadata.getMaxListeners()))).append(lineSeparator).append(this.player.getString(R.string.metadata_bitrate, Integer.valueOf(streamMetadata.getBitrate()))).toString();
        }
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoDescription = this.item.getUri();
        this.player.prepareTrackInfoDialog();
        // The flag is set before the dialog shows; the dialog's cancel and click listeners clear
        // it again.
        this.player.showingTrackInfo = true;
        this.player.resetDialogState();
        this.player.showDialog(Audio77103.DIALOG_TRACK_INFO_ID);
    }
}
