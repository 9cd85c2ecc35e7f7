/*
 * Turns stream metadata for one item into the Audio77106 activity's track-info fields and shows
 * dialog 2. It removes dialog 3 and calls clearTrackInfo first. The title is the item title plus
 * any stream title. A five-line statistics text is built from the metadata, or left empty when
 * there is none. Artist, album and year are blanked and the item's URI goes into
 * trackInfoDescription. Then applyTrackInfo runs, showingTrackInfo is raised and
 * resetTrackInfoState is called before the dialog opens.
 */
package com.lanrera.fullmp3.tatadev;

/**
 * Callback for stream metadata.
 * Shows the track info dialog with the stream server statistics.
 */
final class MetadataDialogCallbackLegacy implements MetadataListener {
    final Audio77106 activity;
    final AudioItem item;

    MetadataDialogCallbackLegacy(Audio77106 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onStreamMetadata(StreamMetadata metadata) {
        activity.removeDialog(3);
        activity.clearTrackInfo();

        // == compares references, so only the exact StreamMetadata.emptyMetadata() instance counts as no
        // metadata.
        if (metadata == null || metadata == StreamMetadata.emptyMetadata()) {
            // No metadata available, show basic info
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            // Lines are joined with the platform line separator, "\n" on Android.
            String newline = System.getProperty("line.separator");

            if (metadata.getStreamTitle().length() > 0) {
                // With item title A and stream title B, the result is A, a blank line, then B. An
                // empty stream title leaves only A.
                activity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getStreamTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            // The text holds online or offline (any non-zero status means online), then current
            // and unique listeners, peak, max and bitrate, one per line. The last line has no
            // trailing separator.
            StringBuilder shoutcast = new StringBuilder();

            // Online status
            if (metadata.getStatus() != 0) {
                shoutcast.append(activity.getString(R.string.metadata_status_online));
            } else {
                shoutcast.append(activity.getString(R.string.metadata_status_offline));
            }
            shoutcast.append(newline);

            // Listeners
            shoutcast.append(activity.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners()));
            shoutcast.append(newline);

            // Peak listeners
            shoutcast.append(activity.getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners()));
            shoutcast.append(newline);

            // Max listeners
            shoutcast.append(activity.getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners()));
            shoutcast.append(newline);

            // Bitrate
            shoutcast.append(activity.getString(R.string.metadata_bitrate,
                    metadata.getBitrate()));

            activity.trackInfoShoutcast = shoutcast.toString();
        }

        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        // In this variant the description field carries the item's URI; no image field is set.
        activity.trackInfoDescription = item.getUri();

        // applyTrackInfo runs only after every field above has been assigned, and dialog 2 is
        // shown last.
        activity.applyTrackInfo();
        activity.showingTrackInfo = true;
        activity.resetTrackInfoState();
        activity.showDialog(2);
    }
}
