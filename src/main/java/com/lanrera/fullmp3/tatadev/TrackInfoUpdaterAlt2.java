/*
 * Shows dialog 2 for an item of Audio77073 with no track data. Only the title and detail come from
 * the item, and every info line and the extra text are set to empty.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoUpdaterAlt2 implements Runnable {
    final Audio77073 activity;
    final AudioItem item;

    TrackInfoUpdaterAlt2(final Audio77073 a, final AudioItem i) {
        this.activity = a;
        this.item = i;
    }

    public void run() {
        this.activity.removeDialog(3);
        this.activity.resetTrackInfo();
        // Dialog 3 is removed and pending info cleared before any field is written. The flag is
        // set only right before showDialog.
        this.activity.clearPendingInfo();
        this.activity.dialogTitle = this.item.getTitle();
        this.activity.infoLine1 = "";
        this.activity.infoLine2 = "";
        this.activity.infoLine3 = "";
        this.activity.infoExtra = "";
        this.activity.dialogDetail = this.item.getDetail();
        this.activity.prepareDialog();
        this.activity.dialogPending = true;
        this.activity.showDialog(2);
    }
}
