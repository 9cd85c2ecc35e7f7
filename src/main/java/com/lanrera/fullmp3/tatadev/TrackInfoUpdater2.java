/*
 * Opens the info dialog for an item with only its title and detail. It removes dialog 3, resets
 * and clears pending info, blanks every info line and the extra text, then prepares and shows
 * dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoUpdater2 implements Runnable {
	final Audio77072 activity;
	final AudioItem item;
	TrackInfoUpdater2(final Audio77072 a, final AudioItem i) { this.activity = a; this.item = i; }
	public void run() {
		this.activity.removeDialog(3);
		this.activity.resetTrackInfo();
		// Pending info is cleared before the fields are filled, whereas the callbacks clear it
		// last.
		this.activity.clearPendingInfo();
		this.activity.dialogTitle = item.getTitle();
		this.activity.infoLine1 = "";
		this.activity.infoLine2 = "";
		this.activity.infoLine3 = "";
		this.activity.infoExtra = "";
		this.activity.dialogDetail = item.getDetail();
		this.activity.prepareDialog();
		this.activity.dialogPending = true;
		this.activity.showDialog(2);
	}
}
