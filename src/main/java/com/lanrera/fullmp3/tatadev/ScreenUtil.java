/*
 * Decides whether the display counts as small from its pixel height in DisplayMetrics.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtil
{
	// A screen counts as small when it is at most 500 pixels high
	public static boolean isSmallScreen( final Context context )
	{
		boolean result = true;
		
		DisplayMetrics metrics = new DisplayMetrics();
		
		// A null context gives false. A context that is not an Activity and has no Resources keeps
		// a blank DisplayMetrics with height 0, so it counts as small.
		if ( context != null )
		{
			if ( context instanceof Activity )
			{
				( (Activity)context ).getWindowManager().getDefaultDisplay().getMetrics( metrics );
			}
			else 
			{
				final Resources resources = context.getResources();
				metrics = new DisplayMetrics();
				
				if ( resources != null )
				{
					metrics = resources.getDisplayMetrics();
				}
			}
		}
		else 
		{	
			result = false;
			return result;
		}
		
		if ( metrics != null ) 
		{
			// For example, 480 pixels gives true and 800 gives false.
			if ( metrics.heightPixels > 500 )
			{
				result = false;
			}
		}
		else 
		{
			result = false;
			return result;
		}

		return result;
	}
}
