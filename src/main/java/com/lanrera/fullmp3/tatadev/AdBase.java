package com.lanrera.fullmp3.tatadev;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network of AdFallbackManager's registry. The registry forwards the screens' create,
 * resume and pause to every network it holds, and binds the network it falls back to onto a view
 * inflated from the network's layout. The ad SDKs behind the networks are not part of the build,
 * so a network does nothing on those calls by itself.
 */
abstract class AdBase {
	/**
	 * The registry that chose this network as its next fallback, set before bindView.
	 */
	ViewCallback callback;
	boolean enabled;

	void dispatchCreate(final Activity activity) {
	}

	void dispatchResume(final Activity activity) {
	}

	void dispatchPause(final Activity activity) {
	}

	protected abstract boolean isSupported();

	/**
	 * The layout that takes the place of the ad slot when this network is chosen.
	 */
	protected abstract int getLayoutId();

	/**
	 * Binds the network to the view inflated from getLayoutId; false when it shows nothing there.
	 */
	protected abstract boolean bindView(Activity activity, View adView);

	public abstract boolean show(Activity activity, ViewGroup parent, AdContainer container);
}
