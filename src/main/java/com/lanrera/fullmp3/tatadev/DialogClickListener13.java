/*
 * Clears the activity's dialogPending flag on any button click; the which argument is ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogClickListener13 implements DialogInterface.OnClickListener {
		final Audio77072 activity;
		DialogClickListener13(final Audio77072 a) { this.activity = a; }
		public final void onClick(final DialogInterface dialog, final int which) {
			this.activity.dialogPending = false;
		}
	}
