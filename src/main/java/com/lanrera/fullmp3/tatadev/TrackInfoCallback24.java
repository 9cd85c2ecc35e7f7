/*
 * Fills the info dialog for an item from a track info callback, then shows dialog 2. The title
 * comes from the item and the three info lines from trackInfo, or are blank when it is null. The
 * extra text is always empty.
 */
package com.lanrera.fullmp3.tatadev;

final class TrackInfoCallback24 implements TrackInfoListener2 {
	final Audio77072 activity;
	final AudioItem item;
	TrackInfoCallback24(final Audio77072 a, final AudioItem i) { this.activity = a; this.item = i; }
	@Override
	public void onTrackInfo(final TrackInfo trackInfo) {
		this.activity.removeDialog(3);
		
		this.activity.resetTrackInfo();
		
		this.activity.dialogTitle = item.getTitle();
		
		// A null trackInfo gives three empty lines rather than leaving stale values from an
		// earlier dialog.
		if (trackInfo != null) {
			this.activity.infoLine1 = trackInfo.getInfoLine1();
			this.activity.infoLine2 = trackInfo.getInfoLine2();
			this.activity.infoLine3 = trackInfo.getInfoLine3();
		}
		else {
			this.activity.infoLine1 = "";
			this.activity.infoLine2 = "";
			this.activity.infoLine3 = "";
		}
		
		// Extra text is cleared because only stream metadata fills it.
		this.activity.infoExtra = "";
		this.activity.dialogDetail = item.getDetail();
		this.activity.prepareDialog();
		this.activity.dialogPending = true;
		this.activity.clearPendingInfo();
		
		this.activity.showDialog(2);
	}
}
