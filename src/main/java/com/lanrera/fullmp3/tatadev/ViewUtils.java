/*
 * Swaps a view in its parent for a newly inflated layout at the same child index. It returns null
 * and changes nothing when the view, the inflater or the parent is missing.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {
	public static View replaceView(View oldView, int resourceId)
	{
		if (oldView != null)
		{
			LayoutInflater li = (LayoutInflater)oldView.getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			
			if (li != null)
			{
				ViewGroup parent = (ViewGroup)oldView.getParent();
				
				if (parent != null)
				{
					int oldViewIndex = parent.indexOfChild(oldView);
					parent.removeView(oldView);
					// Passing false for attachToRoot applies the parent's layout params without
					// adding the view, so addView can place it at the old index.
					View newView = li.inflate(resourceId, parent, false);
					parent.addView(newView, oldViewIndex);
					return newView;
				}
			}
		}
		return null;
	}
}
