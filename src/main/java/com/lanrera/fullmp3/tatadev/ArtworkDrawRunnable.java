/*
 * When run, hands a loaded drawable to the entry's target listener through onDrawableLoaded.
 */
package com.lanrera.fullmp3.tatadev;

import android.graphics.drawable.Drawable;

final class ArtworkDrawRunnable
    implements Runnable
{

    ArtworkDrawRunnable(DrawableLoaderTask loaderTask, Entry entry, Drawable drawable)
    {
        host = loaderTask;
        target = entry;
        this.drawable = drawable;
    }

    @Override
    public final void run()
    {
        // The target is read at run time, so if it has been cleared to null, the drawable is
        // dropped.
        if(target.target != null)
            target.target.onDrawableLoaded(drawable);
    }

    final Drawable drawable;
    final DrawableLoaderTask host;
    final Entry target;
}
