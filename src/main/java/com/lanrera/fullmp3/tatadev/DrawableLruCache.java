/*
 * Caches drawables as bitmaps in a Picasso LruCache, keyed by the decimal string of an int id.
 * setDrawable stores a BitmapDrawable's own bitmap, or renders any other drawable into a new
 * ARGB_8888 bitmap. getDrawable wraps the cached bitmap in a new BitmapDrawable using resources
 * from a weakly held context. Once that context is collected, getDrawable returns null even for
 * cached ids, while isCached still reports them.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class DrawableLruCache implements DrawableCache {
    private final LruCache cache;

    public DrawableLruCache(Context mContext) {
        this.cache = new LruCache(mContext);
        this.contextRef = new WeakReference<>(mContext);
    }

    /**
     * Its null initializer runs before the constructor body, so the weak reference assigned in the
     * constructor is the value that remains.
     */
    private WeakReference contextRef = null;

    @Override
    public final Drawable getDrawable(int id) {
        Context context;
        Resources resources;
        Drawable drawable = null;
        Bitmap bitmap = cache.get(Integer.toString(id));
        // Resolves the weak reference once; a null or cleared reference yields no resources.
        Context liveContext = (contextRef == null || (context = (Context) contextRef.get()) == null) ? null : context;
        if (liveContext == null) {
            resources = null;
        } else {
            resources = liveContext.getResources();
        }
        // A cache miss and a lost context both return null.
        if (!(bitmap == null || resources == null)) {
            drawable = new BitmapDrawable(resources, bitmap);
        }
        return drawable;
    }

    @Override
    public final void setDrawable(int id, Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            // Drawables with no intrinsic size, such as a color drawable, report -1, and
            // createBitmap rejects sizes of 0 or less. Clamping gives at least 1 pixel per side: a
            // 48 by -1 drawable becomes 48 by 1.
            if (intrinsicWidth <= 0) {
                intrinsicWidth = 1;
            }
            int intrinsicHeight = drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight > 0 ? intrinsicHeight : 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds cover the whole canvas so the drawable fills the bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        // A BitmapDrawable that holds no bitmap is not cached.
        if (bitmap != null) {
            cache.set(Integer.toString(id), bitmap);
        }
    }

    @Override
    public final boolean isCached(int id) {
        // Depends only on the cache, not on the context, so it can be true while getDrawable
        // returns null.
        return cache.get(Integer.toString(id)) != null;
    }
}
