package com.lanrera.fullmp3.tatadev;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad helper that supports nothing: every check and banner request returns false, and the layout is
 * 0.
 */
public final class NullAdHelper extends AdBase {
    @Override
    protected final boolean isSupported() {
        return false;
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }

    @Override
    protected final boolean bindView(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup group, AdContainer container) {
        return false;
    }
}
