/*
 * Receives stream metadata for one item and builds the track-info dialog texts from it. It closes
 * dialog 3 and resets the old info first. It fills the title and a multi-line listener and bitrate
 * summary, blanks artist, album and year, and sets the URL. Then it prepares the texts and opens
 * dialog 2. The flag and the cleared task are set before the dialog is shown.
 */
package com.lanrera.fullmp3.tatadev;

final class MetadataCallback8
implements MetadataListener {
    final Audio77183 activity;
    final AudioItem item;
    MetadataCallback8(Audio77183 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata sm) {
        this.activity.removeDialog(3);
        Audio77183.resetTrackInfo(this.activity);
        // The empty sentinel is compared by reference, so only that exact instance or null takes
        // the fallback branch.
        if(sm != null && sm != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            // Example: item title "A" with stream title "B" gives "A", a blank line, then "B",
            // because the separator is appended twice.
            if(sm.getStreamTitle().length() > 0) {
                StringBuilder builder = new StringBuilder().append(this.item.getTitle());
                builder.append(separator);
                builder.append(separator);
                builder.append(sm.getStreamTitle());
                this.activity.trackInfoTitle = builder.toString();
            }
            else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }

            StringBuilder info = new StringBuilder();
            int statusResId = 0;
            // Any non-zero status counts as online; only 0 picks the offline text.
            if(sm.getStatus() != 0) {
                statusResId = R.string.metadata_status_online;
            }
            else {
                statusResId = R.string.metadata_status_offline;
            }
            info.append(this.activity.getString(statusResId));
            info.append(separator);
            // The current-listeners format takes two arguments, current then unique listeners,
            // boxed as Integer.
            info.append(this.activity.getString(R.string.metadata_current_listeners, Integer.valueOf(sm.getCurrentListeners()), Integer.valueOf(sm.getUniqueListeners())));
            info.append(separator);
            info.append(this.activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(sm.getPeakListeners())));
            info.append(separator);
            info.append(this.activity.getString(R.string.metadata_max_listeners, Integer.valueOf(sm.getMaxListeners())));
            info.append(separator);
            info.append(this.activity.getString(R.string.metadata_bitrate, Integer.valueOf(sm.getBitrate())));
            this.activity.trackInfoShoutcast = info.toString();
        }
        else {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        }

        // Stream metadata carries no artist, album or year, so these are blanked in both branches.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackUrl = this.item.getUrl();
        Audio77183.prepareTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        Audio77183.clearInfoTask(this.activity);
        this.activity.showDialog(2);
    }
}
