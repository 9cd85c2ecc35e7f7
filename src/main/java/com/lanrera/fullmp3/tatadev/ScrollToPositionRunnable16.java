/*
 * Scrolls the given view to the activity's scrollOffset, read when the runnable runs rather than
 * when it was created, keeping x at 0.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionRunnable16 implements Runnable
{
	final ScrollView scrollView;
	final Audio77097 activity;
	
	ScrollToPositionRunnable16( final Audio77097 activity, final ScrollView scrollView )
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run()
	{
		scrollView.scrollTo( 0, activity.scrollOffset );
	}
}
