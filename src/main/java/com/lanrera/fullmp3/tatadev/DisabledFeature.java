package com.lanrera.fullmp3.tatadev;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Variant that is always unsupported and never attaches.
 */
public final class DisabledFeature extends AdBase {
    /**
     * Every hook reports no support. show always returns false, so callers never get a view from
     * this variant.
     */
    @Override
    protected final boolean isSupported() {
        return false;
    }

    @Override
    protected final int getLayoutId() {
        // Zero is never a valid layout resource id.
        return 0;
    }

    @Override
    protected final boolean bindView(Activity activity, View adView) {
        return false;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup host, AdContainer layout) {
        return false;
    }
}
