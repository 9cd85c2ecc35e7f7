/*
 * Scrolls the captured ScrollView to x 0 and owner.trackInfoScrollY, read when run() executes
 * rather than at construction.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable
{
	final ScrollView view;
	final Audio77137 owner;

	ScrollRunnable3(Audio77137 owner, ScrollView scrollView)
	{
		this.owner = owner;
		this.view = scrollView;
	}

	@Override
	public final void run()
	{
		this.view.scrollTo(0, this.owner.trackInfoScrollY);
	}
}
