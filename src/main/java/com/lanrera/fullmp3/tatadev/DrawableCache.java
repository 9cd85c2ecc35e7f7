/*
 * Declares lookup, presence check and storage of drawables keyed by an int id.
 */
package com.lanrera.fullmp3.tatadev;

import android.graphics.drawable.Drawable;

public interface DrawableCache {
	public abstract Drawable getDrawable(int id);
	public abstract boolean isCached(int id);
	public abstract void setDrawable(int id, Drawable d);
}
