/*
 * Checks AdFallbackManager's static fallback index and its release, and that LifecycleHelper's
 * calls reach the banner and video networks placed in the manager's static slots. Both are static
 * fields reached by reflection, so tearDown empties the two slots and releases the manager to keep
 * one test's state out of the next. The recording networks append to the shared calls list, and
 * the lifecycle test compares its order.
 */
package com.lanrera.fullmp3.tatadev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ad registry: its shared fallback index and release, and the screens' lifecycle reaching the
 * networks it holds through LifecycleHelper. The app registers no network (their SDKs are not in
 * the build), so the test puts two into the registry's slots.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFallbackManagerTest {
	/**
	 * Filled in call order by the recording networks; JUnit makes a new test instance per test, so
	 * each test starts with an empty list.
	 */
	private final List<String> calls = new ArrayList<String>();
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		// The slots are static, so a network set by one test would still be registered in the next
		// without this.
		setSlot("bannerNetwork", null);
		setSlot("videoNetwork", null);
		// Release puts the shared index back to 0, as the first test asserts.
		new AdFallbackManager().release();
	}

	@Test
	public void eachBindViewWithAParentStepsTheSharedIndexAndReleaseResetsIt() throws Exception {
		FrameLayout parent = new FrameLayout(activity);
		View slot = new View(activity);
		parent.addView(slot);

		// A null view leaves the index at 0, while each of the two binds below with a parented
		// view adds one, giving 2.
		new AdFallbackManager().bindView(activity, null);
		assertEquals(0, fallbackIndex());
		new AdFallbackManager().bindView(activity, slot);
		new AdFallbackManager().bindView(activity, slot);
		assertEquals(2, fallbackIndex());
		// No network is a candidate, so the ad slot stays where it was.
		assertSame(slot, parent.getChildAt(0));

		new AdFallbackManager().release();
		assertEquals(0, fallbackIndex());
	}

	@Test
	public void theLifecycleReachesEachRegisteredNetworkInTheRegistrysOrder() throws Exception {
		// Set video first, yet the expected calls put banner first, so the order comes from the
		// registry and not from the order of setting.
		setSlot("videoNetwork", new RecordingVideo());
		setSlot("bannerNetwork", new RecordingBanner());

		// Neither recording network overrides a dispatch for start, stop or destroy, so those
		// calls add nothing to the list.
		LifecycleHelper.onCreate(activity, null);
		LifecycleHelper.onStart(activity);
		LifecycleHelper.onResume(activity);
		LifecycleHelper.onPause(activity);
		LifecycleHelper.onStop(activity);
		LifecycleHelper.onDestroy(activity);

		assertEquals(Arrays.asList("banner create", "video create", "banner resume", "video resume",
				"banner pause", "video pause"), calls);
	}

	/**
	 * A null receiver is enough because the field is static.
	 */
	private static int fallbackIndex() throws Exception {
		Field field = AdFallbackManager.class.getDeclaredField("currentFallbackIndex");
		field.setAccessible(true);
		return field.getInt(null);
	}

	/**
	 * Called with "bannerNetwork" or "videoNetwork"; a null network empties the slot.
	 */
	private static void setSlot(final String name, final AdBase network) throws Exception {
		Field field = AdFallbackManager.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, network);
	}

	/**
	 * Records only create, resume and pause; it reports itself supported, and its layout, bind and
	 * show return 0 or false.
	 */
	private final class RecordingBanner extends BannerNetwork {
		@Override
		void dispatchCreate(final Activity a) {
			calls.add("banner create");
		}

		@Override
		void dispatchResume(final Activity a) {
			calls.add("banner resume");
		}

		@Override
		void dispatchPause(final Activity a) {
			calls.add("banner pause");
		}

		@Override
		protected boolean isSupported() {
			return true;
		}

		@Override
		protected int getLayoutId() {
			return 0;
		}

		@Override
		protected boolean bindView(final Activity a, final View adView) {
			return false;
		}

		@Override
		public boolean show(final Activity a, final ViewGroup parent, final AdContainer container) {
			return false;
		}
	}

	/**
	 * The video counterpart of RecordingBanner, recording the same three dispatches under "video".
	 */
	private final class RecordingVideo extends VideoNetwork {
		@Override
		void dispatchCreate(final Activity a) {
			calls.add("video create");
		}

		@Override
		void dispatchResume(final Activity a) {
			calls.add("video resume");
		}

		@Override
		void dispatchPause(final Activity a) {
			calls.add("video pause");
		}

		@Override
		protected boolean isSupported() {
			return true;
		}

		@Override
		protected int getLayoutId() {
			return 0;
		}

		@Override
		protected boolean bindView(final Activity a, final View adView) {
			return false;
		}

		@Override
		public boolean show(final Activity a, final ViewGroup parent, final AdContainer container) {
			return false;
		}
	}
}
