package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable
{
	final ScrollView view;
	final Audio77137 owner;

	ScrollRunnable3(Audio77137 paramAudio77137, ScrollView paramScrollView)
	{
		this.owner = paramAudio77137;
		this.view = paramScrollView;
	}

	@Override
	public final void run()
	{
		// Only the vertical offset is restored; x is always 0.
		this.view.scrollTo(0, this.owner.trackInfoScrollY);
	}
}
