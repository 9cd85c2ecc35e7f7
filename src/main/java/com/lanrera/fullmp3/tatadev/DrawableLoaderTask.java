/*
 * Drains IconCache's queue of pending entries and loads the icon drawable for each one. An entry
 * whose drawable is already cached is posted straight to the handler for display. Otherwise the
 * drawable is read from the icon TypedArray, stored in the cache and posted for drawing. The
 * context and the icon array are held through references that may come back empty, so the array is
 * rebuilt from the context's resources when needed.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class DrawableLoaderTask implements Runnable {

    private DrawableLoaderTask(IconCache iconCache) {
        owner = iconCache;
    }

    @Override
    public final void run() {
        // Locks on this task instance, so threads running the same instance drain the queue one
        // after another.
        synchronized (this) {
            // The size is read on every pass, so entries added while the loop runs are handled
            // before it exits.
            while (owner.items.size() > 0) {
                Entry entry = (Entry)owner.items.remove(0);
                if (entry != null) {
                    if (owner.owner.isCached(entry.index) && owner.owner.getDrawable(entry.index) != null) {
                        owner.handler.post(new ArtworkDisplayRunnable(this, entry));
                    } else {
                        TypedArray icons = null;
                        Context context = null;
                        if (owner.contextRef != null)
                            context = (Context)owner.contextRef.get();

                        if (owner.iconsRef != null)
                            icons = (TypedArray)owner.iconsRef.get();

                        // If the icon array is gone but the context remains, reloadIcons rebuilds
                        // it and the reference is read again.
                        if (icons == null && context != null) {
                            owner.reloadIcons(context.getResources());
                            if (owner.iconsRef != null)
                                icons = (TypedArray)owner.iconsRef.get();
                        }

                        if (context != null && icons != null && entry != null) {
                            int index = entry.index;
                            // Only an index from 0 up to both the array length and the 0xffffff
                            // bound is loaded; any other entry is dropped with no callback.
                            if (index >= 0 && index < 0xffffff && index < icons.length())
                                try {
                                    // A missing resource throws Resources.NotFoundException, which
                                    // is swallowed so the loop moves on to the next entry.
                                    Drawable drawable = icons.getDrawable(entry.index);
                                    if (drawable != null) {
                                        owner.owner.setDrawable(entry.index, drawable);
                                        owner.handler.post(new ArtworkDrawRunnable(this, entry, drawable));
                                    }
                                } catch (Resources.NotFoundException re) {
                                }
                        }
                    }
                }
            }

        }
    }

    final IconCache owner;

    DrawableLoaderTask(IconCache iconCache, byte ignored) {
        this(iconCache);
    }
}
