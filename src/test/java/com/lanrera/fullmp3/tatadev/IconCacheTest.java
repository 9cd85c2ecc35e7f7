package com.lanrera.fullmp3.tatadev;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.squareup.picasso.LruCache;

/**
 * The icon cache over the drawable cache: a miss loads the icon from R.array.activity_000_icons
 * and caches it, a hit is served from the cache, and an icon pushed out of the full cache is
 * loaded again.
 */
@RunWith(RobolectricTestRunner.class)
public class IconCacheTest {
	private Context context;
	private DrawableLruCache drawables;
	private IconCache icons;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		drawables = new DrawableLruCache(context);
		icons = new IconCache(drawables, context);
	}

	@Test
	public void aMissLoadsTheIconAndCachesItThenAHitComesFromTheCache() throws Exception {
		assertFalse(drawables.isCached(0));
		assertNotNull(load(0));
		assertTrue(drawables.isCached(0));

		// A hit shows what the cache holds, not the resource.
		Bitmap cached = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		drawables.setDrawable(0, new BitmapDrawable(context.getResources(), cached));
		assertSame(cached, ((BitmapDrawable) load(0)).getBitmap());
	}

	@Test
	public void anIndexOutsideTheArrayGivesNothing() throws Exception {
		assertNull(load(1));
		assertFalse(drawables.isCached(1));
	}

	@Test
	public void anIconEvictedFromTheFullCacheIsLoadedAgain() throws Exception {
		load(0);
		int maxSize = new LruCache(context).maxSize();
		// A bitmap that fills the cache alone pushes out the least recently used icon.
		drawables.setDrawable(1, new BitmapDrawable(context.getResources(),
				Bitmap.createBitmap(maxSize / 4, 1, Bitmap.Config.ARGB_8888)));
		assertTrue(drawables.isCached(1));
		assertFalse(drawables.isCached(0));

		assertNotNull(load(0));
		assertTrue(drawables.isCached(0));
	}

	/**
	 * Queues one entry for an image view waiting for that index, runs the loader on its own thread
	 * as IconCache does, delivers what it posted, and returns what the view got.
	 */
	private Drawable load(final int index) throws Exception {
		ImageView view = new ImageView(context);
		view.setTag(Integer.valueOf(index));
		Entry entry = new Entry(icons, (byte) 0);
		entry.index = index;
		entry.target = new WeakImageTarget(view, index);
		icons.items.add(entry);
		Thread thread = new Thread(icons.loader);
		thread.start();
		thread.join();
		ShadowLooper.idleMainLooper();
		return view.getDrawable();
	}
}
