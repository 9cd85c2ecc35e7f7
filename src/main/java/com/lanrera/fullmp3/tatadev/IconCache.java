/*
 * Keeps a weakly referenced TypedArray of icons obtained from an icons resource array, together
 * with a weak context reference, a handler, and a loader runnable wrapped in a thread that the
 * constructor builds but does not start. recycleIcons frees the current array if it is still
 * reachable. reloadIcons recycles the old array before obtaining a fresh one from the resources it
 * is given.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

   public final class IconCache {

        final Handler handler = new Handler();
        final DrawableLoaderTask loader = new DrawableLoaderTask(this, (byte) 0);
        WeakReference contextRef = null;
        WeakReference iconsRef = null;
        final ArrayList items;
        Thread loaderThread;
         final DrawableCache owner;
        private int iconsResId;

        IconCache(DrawableCache drawableCache, Context context)
        {
            loaderThread = null;
            owner = drawableCache;
            iconsResId = 0;
            items = new ArrayList();
            // Set to the same array read just below, so reloadIcons reads that same array again.
            iconsResId = R.array.activity_000_icons;
            loaderThread = new Thread(loader);
            contextRef = new WeakReference(context);
            Resources resources = context.getResources();
            if(resources != null)
                iconsRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
        }

        public final void recycleIcons()
        {
            if(iconsRef != null)
            {
                // The weak reference is the only holder shown here, so the array may already be
                // collected, in which case nothing is recycled.
                TypedArray typedArray = (TypedArray)iconsRef.get();
                if(typedArray != null)
                    typedArray.recycle();
            }
        }

        public final void reloadIcons(Resources resources)
        {
            recycleIcons();
            if(resources != null)
                iconsRef = new WeakReference(resources.obtainTypedArray(iconsResId));
        }
    }
