package com.lanrera.fullmp3.tatadev;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the Andromo site, the link of the about dialog's logo and banner, in a browser.
 */
final class AndromoClickListener implements View.OnClickListener {
	private static final String ANDROMO_URL = "http://www.andromo.com/";

	private final Context context;

	AndromoClickListener(final Context context) {
		this.context = context;
	}

	@Override
	public void onClick(final View view) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ANDROMO_URL)));
	}
}
