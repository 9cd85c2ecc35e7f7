package com.lanrera.fullmp3.tatadev;

import android.graphics.drawable.Drawable;

/**
 * Single-method callback, so implementations handle delivery only.
 */
public interface DrawableCallback {

	/**
	 * Receives a {@link Drawable} that is ready to be used.
	 * @param d the drawable that's ready to use
	 */
	void onDrawableLoaded(final Drawable d);

}
