/*
 * Turns stream metadata for an item into the Audio77173 info dialog, replacing dialog 3 with
 * dialog 2. With null or empty metadata, only the item title is used and the stats are blank.
 * Otherwise the current song is appended to the title after a blank line. The stats then become
 * five lines: status, current and unique listeners, peak, maximum listeners and bitrate. Artist,
 * album and genre are set to empty in both cases.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamMetadataCallback173 implements MetadataListener {

    final AudioItem item;
    final Audio77173 activity;

    StreamMetadataCallback173(Audio77173 audio, AudioItem audioItem) {

        activity = audio;
        item = audioItem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        activity.removeDialog(3);
        Audio77173.access$4400(activity);
        // The empty check compares by reference, so only the very instance that
        // StreamMetadata.empty() returns counts as empty.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            String title = item.getTitle();
            activity.infoTitle = title;
            String streamStats = "";
            activity.infoStreamStats = streamStats;
        } else {
            String separator = System.getProperty("line.separator");
            String title;
            String status;
            // An empty song title keeps the plain item title. For item "Radio" and song "Song" the
            // title is "Radio", two line separators, then "Song", which leaves a blank line
            // between them.
            if (metadata.getSongTitle().length() > 0) {
                StringBuilder titleBuilder = new StringBuilder();
                String itemTitle = item.getTitle();
                title = titleBuilder.append(itemTitle).append(separator).append(separator).append(metadata.getSongTitle()).toString();
            } else {
                title = item.getTitle();
            }
            activity.infoTitle = title;
            // Any nonzero status counts as online.
            if (metadata.getStreamStatus() != 0)
                status = activity.getString(R.string.metadata_status_online);
            else
                status = activity.getString(R.string.metadata_status_offline);
            // Each count is boxed as an Integer argument for its format string. Lines are joined
            // with the platform line separator, and the bitrate line has no trailing separator.
            activity.infoStreamStats = new StringBuilder().append(status).append(separator)
                    .append(activity.getString(R.string.metadata_current_listeners, new Object[]{
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
                    })).append(separator)
                    .append(activity.getString(R.string.metadata_peak_listeners, new Object[]{
                            Integer.valueOf(metadata.getPeakListeners())
                    })).append(separator)
                    .append(activity.getString(R.string.metadata_max_listeners, new Object[]{
                            Integer.valueOf(metadata.getMaxListeners())
                    })).append(separator)
                    .append(activity.getString(R.string.metadata_bitrate, new Object[]{
                            Integer.valueOf(metadata.getBitrate())
                    })).toString();
        }
        String artist = "";
        activity.infoArtist = artist;
        String album = "";
        activity.infoAlbum = album;
        String genre = "";
        activity.infoGenre = genre;
        String description = item.getDescription();
        activity.infoDescription = description;
        activity.showTrackInfoDialog();
        activity.infoDialogShown = true;
        Audio77173.access$5100(activity);
        activity.showDialog(2);
    }
}
