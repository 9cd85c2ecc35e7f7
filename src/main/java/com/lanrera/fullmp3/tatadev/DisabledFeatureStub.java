package com.lanrera.fullmp3.tatadev;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * AdBase implementation that never provides anything: unavailable, show and bindView return
 * false, and its layout is 0.
 */
public final class DisabledFeatureStub extends AdBase {
    @Override
    protected final boolean isSupported() {
        return false;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup viewGroup, AdContainer adContainer) {
        return false;
    }

    @Override
    protected final boolean bindView(Activity activity, View view) {
        return false;
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }
}
