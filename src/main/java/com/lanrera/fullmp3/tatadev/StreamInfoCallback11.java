/*
 * Builds the info dialog contents for a stream from delivered metadata, then shows dialog 2. It
 * removes dialog 3, resets track info, and sets the title to the item title, with the stream title
 * added when one is present. Metadata that is present adds an extra block of status, listener and
 * bitrate lines. The three track info lines are blanked and the item detail copied, then
 * prepareDialog runs and dialogPending is set before the dialog is shown.
 */
package com.lanrera.fullmp3.tatadev;

final class StreamInfoCallback11 implements MetadataListener {
    final Audio77073 activity;
    final AudioItem item;

    StreamInfoCallback11(final Audio77073 a, final AudioItem i) {
        this.activity = a;
        this.item = i;
    }

    @Override
    public void onStreamMetadata(final StreamMetadata metadata) {
        this.activity.removeDialog(3);
        this.activity.resetTrackInfo();
        String extraInfo = null;
        // Null metadata, or the shared empty instance compared by identity, gives an empty extra
        // block and the item title alone.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            this.activity.dialogTitle = item.getTitle();
            this.activity.infoExtra = "";
        } else {
            final String lineSep = System.getProperty("line.separator");
            final String title = metadata.getTitle();
            // Two separators leave a blank line between the titles. For example, Song and Live
            // become Song, an empty line, then Live.
            if (title.length() > 0) {
                this.activity.dialogTitle = item.getTitle() + lineSep + lineSep + title;
            } else {
                this.activity.dialogTitle = item.getTitle();
            }
            String status = null;
            // Any nonzero status counts as online.
            if (metadata.getStatus() != 0) {
                status = this.activity.getString(R.string.metadata_status_online);
            } else {
                status = this.activity.getString(R.string.metadata_status_offline);
            }
            // The current listener count and the listener limit fill one formatted resource as its
            // two arguments, for example 12 and 100.
            final String currentListeners = this.activity.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getListenerLimit())
            });
            final String peakListeners = this.activity.getString(R.string.metadata_peak_listeners,
                new Object[] { Integer.valueOf(metadata.getPeakListeners()) });
            final String maxListeners = this.activity.getString(R.string.metadata_max_listeners,
                new Object[] { Integer.valueOf(metadata.getMaxListeners()) });
            final String bitrate = this.activity.getString(R.string.metadata_bitrate,
                new Object[] { Integer.valueOf(metadata.getBitrate()) });
            // Status and the four formatted lines are joined by the platform line separator, with
            // no trailing separator.
            extraInfo = status + lineSep + currentListeners + lineSep + peakListeners + lineSep + maxListeners
                + lineSep + bitrate;
            this.activity.infoExtra = extraInfo;
        }
        // The three track info lines are always blanked for streams; only the title and the extra
        // block carry stream data.
        this.activity.infoLine1 = "";
        this.activity.infoLine2 = "";
        this.activity.infoLine3 = "";
        this.activity.dialogDetail = item.getDetail();
        // Every field is filled before prepareDialog and showDialog(2), and dialogPending is set
        // just before the show.
        this.activity.prepareDialog();
        this.activity.dialogPending = true;
        this.activity.clearPendingInfo();
        this.activity.showDialog(2);
    }
}
