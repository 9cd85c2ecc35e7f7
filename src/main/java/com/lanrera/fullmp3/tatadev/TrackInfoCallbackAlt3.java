/*
 * Receives track info for one item of Audio77073 and opens dialog 2. Dialog 3 is removed and the
 * info reset first. The item title and detail fill the dialog, and the three info lines come from
 * trackInfo.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallbackAlt3 implements TrackInfoListener2 {
    final Audio77073 activity;
    final AudioItem item;

    TrackInfoCallbackAlt3(final Audio77073 a, final AudioItem i) {
        this.activity = a;
        this.item = i;
    }

    @Override
    public void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.resetTrackInfo();
        this.activity.dialogTitle = this.item.getTitle();
        // When trackInfo is null, all three lines are set to empty strings so the dialog shows
        // none.
        if (trackInfo != null) {
            this.activity.infoLine1 = trackInfo.getInfoLine1();
            this.activity.infoLine2 = trackInfo.getInfoLine2();
            this.activity.infoLine3 = trackInfo.getInfoLine3();
        } else {
            this.activity.infoLine1 = "";
            this.activity.infoLine2 = "";
            this.activity.infoLine3 = "";
        }
        // The extra block stays empty here, unlike the stream callback. Pending info is cleared
        // after dialogPending is set, just before the dialog is shown.
        this.activity.infoExtra = "";
        this.activity.dialogDetail = this.item.getDetail();
        this.activity.prepareDialog();
        this.activity.dialogPending = true;
        this.activity.clearPendingInfo();
        this.activity.showDialog(2);
    }
}
