package com.lanrera.fullmp3.tatadev;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The LeadBolt ad network, the only fallback AdFallbackManager can create, and only while its
 * debug switch is on. The LeadBolt SDK is not part of the build, so this network supports nothing
 * and shows no ad.
 */
final class LeadBoltNetwork extends AdBase {
	@Override
	protected final boolean isSupported() {
		return false;
	}

	@Override
	protected final int getLayoutId() {
		return 0;
	}

	@Override
	protected final boolean bindView(final Activity activity, final View adView) {
		return false;
	}

	@Override
	public final boolean show(final Activity activity, final ViewGroup parent,
			final AdContainer container) {
		return false;
	}
}
