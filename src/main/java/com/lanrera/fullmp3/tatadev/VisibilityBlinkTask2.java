/*
 * Toggles blinkView between visible and invisible on each run by flipping blinkVisible. A null
 * view leaves the flag unchanged, and the task does not repost itself.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

class VisibilityBlinkTask2 implements Runnable 
{

	VisibilityBlinkTask2(Audio77110 enclosing_activity) {
		
		activity = enclosing_activity;
	}
	public void run() {

		if (activity.blinkView != null) {
			
			if (activity.blinkVisible)
				activity.blinkView.setVisibility(View.VISIBLE);
			else 
				activity.blinkView.setVisibility(View.INVISIBLE);
			
			activity.blinkVisible = !activity.blinkVisible;
		}
	}

    private Audio77110 activity;
};
