/*
 * Receives stream metadata for one item of Audio77178, removes dialog 3 and resets the info
 * fields, then sets the title, with the song title after a blank line when there is one, and a
 * five-line text of status, listeners, peak, maximum and bitrate. Null or empty metadata gives
 * just the title. It then prepares and refreshes the info state and shows dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamMetadataListener2 implements com.lanrera.fullmp3.tatadev.MetadataListener {

    final Audio77178 activity;

    final com.lanrera.fullmp3.tatadev.AudioItem item;

    StreamMetadataListener2(Audio77178 activity, com.lanrera.fullmp3.tatadev.AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(com.lanrera.fullmp3.tatadev.StreamMetadata metadata) {
            activity.removeDialog(3);
            Audio77178.resetInfoFields(activity);
            // Compared by reference, so only the very instance returned by empty() counts as
            // empty; an equal but distinct object takes the else branch.
            if (metadata == null || metadata == com.lanrera.fullmp3.tatadev.StreamMetadata.empty()) {
                activity.itemName = item.getTitle();
                activity.metadataText = "";
            } else {
                String lineSep = System.getProperty("line.separator");
                if (metadata.getSongTitle().length() > 0) {
                    // E.g. title Radio and song Tune give Radio, two line separators, then Tune.
                    activity.itemName = item.getTitle() + lineSep + lineSep + metadata.getSongTitle();
                } else {
                    activity.itemName = item.getTitle();
                }

                // Status 0 is shown as offline, any other value as online.
                activity.metadataText = (metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + lineSep
                        + activity.getString(R.string.metadata_current_listeners, metadata.getListeners(), metadata.getUniqueListeners()) + lineSep
                        + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + lineSep
                        + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + lineSep
                        + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
            }

            activity.infoLine1 = "";
            activity.infoLine2 = "";
            activity.infoLine3 = "";
            activity.itemUrl = item.getUrl();

            Audio77178.prepareInfoDialog(activity);
            activity.dialogShowing = true;
            Audio77178.refreshInfoDialog(activity);
            activity.showDialog(2);
    }
}
