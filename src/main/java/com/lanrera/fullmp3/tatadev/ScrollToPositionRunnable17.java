/*
 * Scrolls the given ScrollView vertically to audio.trackInfoScrollY, read when the runnable runs,
 * and horizontally to 0.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionRunnable17 implements Runnable
{
	final Audio77109 audio;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable17( final Audio77109 audio, final ScrollView scrollView )
	{
		this.audio = audio;
		this.scrollView = scrollView;
	}
	
	@Override
	public void run()
	{
		scrollView.scrollTo( 0, audio.trackInfoScrollY );
		return;
	}
}
