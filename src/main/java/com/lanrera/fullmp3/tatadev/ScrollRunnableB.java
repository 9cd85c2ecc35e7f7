/*
 * Scrolls the ScrollView to the Audio77139 player's trackInfoScrollY, keeping x at 0. The offset
 * is read at run time, so later changes are picked up.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollRunnableB implements Runnable
{
	final ScrollView scrollView;
	final Audio77139 player;

	ScrollRunnableB(Audio77139 player, ScrollView scrollView)
	{
		this.player = player;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, player.trackInfoScrollY);
	}
}
