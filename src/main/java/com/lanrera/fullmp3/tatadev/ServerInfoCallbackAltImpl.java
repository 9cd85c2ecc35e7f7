/*
 * Turns stream server metadata for one item into Audio77169's track-info fields and shows the info
 * dialog. It removes dialog 3 and clears old info. Next it fills the title and a multi-line server
 * summary, or only the title when no metadata arrived. Finally it prepares the dialog and shows
 * dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

// Used for shoutcast info
final class ServerInfoCallbackAltImpl implements MetadataListener {

    final Audio77169 audio;
    final AudioItem item;

    ServerInfoCallbackAltImpl(Audio77169 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    // Callback for StreamMetadata
    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        audio.removeDialog(3);

        audio.clearTrackInfo();

        // Populate these tags with shoutcast info.
        if (metadata != null && metadata != StreamMetadata.emptyMetadata()) {
            String newline = System.getProperty("line.separator");

            // If there is a "Now Playing"...

            if (metadata.getStreamTitle().length() > 0) {
                // The stream title is added after a blank line only when it is not empty. For
                // example, item "Radio" with stream title "Song" gives "Radio", an empty line,
                // then "Song".
                audio.trackInfoTitle = item.getTitle()
                        + newline + newline + metadata.getStreamTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // Status 0 picks the offline string and any other value the online one. Each statistic
            // then follows on its own line, formatted by its string resource.
            audio.trackInfoShoutcast = (metadata.getStatus() != 0 ?
                audio.getString(R.string.metadata_status_online) :
                    audio.getString(R.string.metadata_status_offline))
                + newline
                + audio.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(),
                    metadata.getUniqueListeners())
                + newline
                + audio.getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners())
                + newline
                + audio.getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners())
                + newline
                + audio.getString(R.string.metadata_bitrate,
                    metadata.getBitrate());

        } else {
            // Null metadata, or the emptyMetadata instance compared by reference, leaves just the
            // item's title and no server summary.
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }

        // Artist, album and year are blanked in both branches; the description comes from the item
        // itself.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();

        audio.prepareTrackInfoDialog();

        // The flag is set and the state is reset before showDialog, so the dialog opens with the
        // new values.
        audio.showingTrackInfo = true;
        audio.resetTrackInfoState();
        audio.showDialog(2);
    }

}
