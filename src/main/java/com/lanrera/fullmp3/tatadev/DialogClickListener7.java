package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/**
 * This listener handles clicks on the track info dialog.
 */
final class DialogClickListener7 implements DialogInterface.OnClickListener {

	final PlaybackActivity activity;

	DialogClickListener7(PlaybackActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}

}
