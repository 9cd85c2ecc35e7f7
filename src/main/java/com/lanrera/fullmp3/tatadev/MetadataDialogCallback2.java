/*
 * Turns stream metadata for one item into the activity's track-info fields, then shows dialog 2.
 * It first removes dialog 3 and dismisses loading. The title is the item title, with any song
 * title appended. A multi-line statistics text is built from the metadata, or left empty when
 * there is none. Artist, album and year are always blanked and the image comes from the item.
 * After the views are updated, showingTrackInfo is raised and the state is reset before the dialog
 * opens.
 */
package com.lanrera.fullmp3.tatadev;

/**
 * Callback for stream metadata.
 * Shows the track info dialog with the stream server statistics.
 */
final class MetadataDialogCallback2 implements MetadataListener {
    final Audio77104 activity;
    final AudioItem item;

    MetadataDialogCallback2(Audio77104 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onStreamMetadata(StreamMetadata metadata) {
        activity.removeDialog(3);
        Audio77104.dismissLoading(activity);

        // == compares references, so only the exact object returned by StreamMetadata.empty()
        // counts as missing metadata. An equal but distinct empty object takes the else branch.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            // No metadata available, show basic info
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            // Lines are joined with the platform line separator, which is "\n" on Android.
            String newline = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {
                // With item title A and song title B, the title becomes A, a blank line, then B.
                // An empty song title leaves just A.
                activity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            // The text has five lines: online or offline (any non-zero status counts as online),
            // current and unique listeners, peak listeners, max listeners, and bitrate. There is
            // no trailing separator.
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
        activity.trackInfoImage = item.getImage();

        // The fields are all set before updateTrackInfoViews reads them. resetTrackInfoState runs
        // after the views are filled and just before dialog 2 is shown.
        Audio77104.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        Audio77104.resetTrackInfoState(activity);
        activity.showDialog(2);
    }
}
