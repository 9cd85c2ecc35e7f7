/*
 * Clears the activity's dialogPending flag when the dialog it is attached to is cancelled.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListener16 implements DialogInterface.OnCancelListener {
		final Audio77072 activity;
		DialogCancelListener16(final Audio77072 a) { this.activity = a; }
		public final void onCancel(final DialogInterface dialog) {
			this.activity.dialogPending = false;
		}
	}
