/*
 * Fetches the drawable at the request's index through the loader's owner chain and passes it to
 * the request's target. Nothing happens when the target or the drawable is null.
 */
package com.lanrera.fullmp3.tatadev;

import android.graphics.drawable.Drawable;

final class ArtworkDisplayRunnable implements Runnable {

  final DrawableLoaderTask loader;
  final Entry request;

  ArtworkDisplayRunnable(final DrawableLoaderTask loader, final Entry request) {
    this.loader = loader;
    this.request = request;
  }

  @Override
  public final void run() {

    if (request.target != null) {
      final Drawable drawable = loader.owner.owner.getDrawable(request.index);
      if (drawable != null) {
        request.target.onDrawableLoaded(drawable);
      }
    }
  }
}
