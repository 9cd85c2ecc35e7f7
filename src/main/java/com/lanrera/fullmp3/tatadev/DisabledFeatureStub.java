package com.lanrera.fullmp3.tatadev;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * AdBase implementation that never provides anything: unavailable, show and attachView return
 * false, and it takes zero height.
 */
public final class DisabledFeatureStub extends AdBase {
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup viewGroup, AdContainer adContainer) {
        return false;
    }

    @Override
    protected final boolean attachView(Activity activity, View view) {
        return false;
    }

    @Override
    protected final int getHeight() {
        return 0;
    }
}
