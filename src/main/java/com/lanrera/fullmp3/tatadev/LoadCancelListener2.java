/*
 * On dialog cancel, cancels the activity's cache refresh task with interruption, clears pending
 * and track info, and removes dialog 3. With no task it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class LoadCancelListener2 implements DialogInterface.OnCancelListener {
		final Audio77072 activity;
		LoadCancelListener2(final Audio77072 a) { this.activity = a; }
		public final void onCancel(final DialogInterface dialog) {
			if (this.activity.cacheRefreshTask != null) {
				this.activity.cacheRefreshTask.cancel(true);
				this.activity.clearPendingInfo();
				this.activity.resetTrackInfo();
				this.activity.removeDialog(3);
			}
		}
	}
