/*
 * Turns stream metadata for an item into the activity's info fields, then shows dialog 2. The
 * title gets the stream description appended, and streamInfo lists status, current and unique
 * listeners, peak, max and bitrate, one per line. Null or empty metadata leaves just the item
 * title and an empty streamInfo.
 */
package com.lanrera.fullmp3.tatadev;

final class ListenerStatsCallback implements MetadataListener {

    ListenerStatsCallback(Audio77180 audio, AudioItem audioItem) {
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        activity.removeDialog(3);
        Audio77180.resetInfoState(activity);
        // The comparison with empty() is by reference, so only that exact instance takes this
        // branch.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            activity.trackTitle = item.getTitle();
            activity.streamInfo = "";
        } else {
            // The description follows a blank line, for example "Title\n\nDescription" where the
            // separator is "\n".
            String separator = System.getProperty("line.separator");
            if (metadata.getDescription().length() > 0)
                activity.trackTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(metadata.getDescription()).toString();
            else
                activity.trackTitle = item.getTitle();
            String status;
            // Any non-zero status counts as online.
            if (metadata.getStatus() != 0)
                status = activity.getString(R.string.metadata_status_online);
            else
                status = activity.getString(R.string.metadata_status_offline);
            activity.streamInfo = (new StringBuilder())
            .append(status).append(separator)
            .append(activity.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()) })).append(separator)
            .append(activity.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(metadata.getPeakListeners()) })).append(separator)
            .append(activity.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(metadata.getMaxListeners()) })).append(separator)
            .append(activity.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(metadata.getBitrate()) })).toString();
        }
        // Artist, album and extra are blanked, since this path fills only the title and
        // streamInfo.
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoExtra = "";
        activity.itemUrl = item.getUrl();
        Audio77180.prepareInfoDialog(activity);
        // The flag is set before clearPendingInfo and showDialog, the same order as
        // RemoteTrackInfoCallback.
        activity.infoDialogOpen = true;
        Audio77180.clearPendingInfo(activity);
        activity.showDialog(2);
    }

    final Audio77180 activity;
    final AudioItem item;
}
