/*
 * Turns stream metadata for one item into Audio77164's track info and shows dialog 2 after
 * removing dialog 3. The title gets the song title after a blank line when there is one. A status
 * block lists online state, listener counts and bitrate. Artist, album and year are blanked, and
 * the URL comes from the item. Without metadata, only the item's title is used and the status text
 * is empty.
 */
package com.lanrera.fullmp3.tatadev;

/**
 * Callback to handle stream metadata.
 */
final class TrackMetadataCallback2 implements MetadataListener {

    TrackMetadataCallback2(Audio77164 a, AudioItem item) {
        activity = a;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        activity.removeDialog(3);
        Audio77164.access$4400(activity);
        // Compared by identity, so only null or the shared empty instance counts as no metadata.
        if(metadata == null || metadata == StreamMetadata.empty()) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        else {
            String newLine = System.getProperty("line.separator");
            // For example, item "Radio X" with song "Song" gives "Radio X", an empty line, then
            // "Song"; an empty song title leaves just "Radio X".
            if(metadata.getSongTitle().length() > 0) {
                StringBuilder titleBuilder = new StringBuilder();
                titleBuilder.append(item.getTitle());
                titleBuilder.append(newLine);
                titleBuilder.append(newLine);
                titleBuilder.append(metadata.getSongTitle());
                activity.trackInfoTitle = titleBuilder.toString();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            StringBuilder shoutcastBuilder = new StringBuilder();
            // Any nonzero status reads as online, zero as offline.
            if(metadata.getStatus() != 0)
                shoutcastBuilder.append(activity.getString(R.string.metadata_status_online));
            else
                shoutcastBuilder.append(activity.getString(R.string.metadata_status_offline));
            shoutcastBuilder.append(newLine);
            // The first format string takes current then unique listeners; the five lines are
            // joined by line separators with none at the end.
            shoutcastBuilder.append(activity.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
            }));
            shoutcastBuilder.append(newLine);
            shoutcastBuilder.append(activity.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(metadata.getPeakListeners())
            }));
            shoutcastBuilder.append(newLine);
            shoutcastBuilder.append(activity.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(metadata.getMaxListeners())
            }));
            shoutcastBuilder.append(newLine);
            shoutcastBuilder.append(activity.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(metadata.getBitrate())
            }));
            activity.trackInfoShoutcast = shoutcastBuilder.toString();
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoUrl = item.getUrl();
        // The fields are filled before access$4800 and before the flag and dialog, so dialog 2
        // shows the new values.
        Audio77164.access$4800(activity);
        activity.showingTrackInfo = true;
        Audio77164.access$5100(activity);
        activity.showDialog(2);
    }

    final com.lanrera.fullmp3.tatadev.Audio77164 activity;
    final AudioItem item;
}
