/*
 * Delivers a loaded drawable to an ImageView only while the view is still reachable and its tag is
 * the same Integer given at creation. The tag is cleared before the image is set.
 */
package com.lanrera.fullmp3.tatadev;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class WeakImageTarget implements DrawableCallback {
	
	/**
	 * A soft reference lets the view be reclaimed during loading; get() then returns null and the
	 * drawable is dropped.
	 */
	private final SoftReference viewRef;
	private final int expectedTag;
	
	public WeakImageTarget(ImageView view, int expectedTag) {
		super();
		this.viewRef = new SoftReference(view);
		this.expectedTag = expectedTag;
	}
	
	@Override
	public final void onDrawableLoaded(Drawable drawable)
	{
		ImageView view = (ImageView)this.viewRef.get();
		if(view!=null)
		{
			// Only update the view if it still expects this image
			Object tag = view.getTag();
			// Example: a target made with 7 ignores a view retagged 9. After delivery the tag is
			// null, so a second delivery for 7 is ignored too.
			if(tag!=null && tag instanceof Integer)
			{
				if(((Integer)tag).intValue()==this.expectedTag)
				{
					view.setTag(null);
					view.setImageDrawable(drawable);
				}
			}
		}
	}
	
}
