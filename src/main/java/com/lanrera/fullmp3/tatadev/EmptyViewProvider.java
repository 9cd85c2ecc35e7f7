package com.lanrera.fullmp3.tatadev;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * AdBase that never supports, attaches or shows anything; every call returns false or layout
 * 0.
 */
public final class EmptyViewProvider extends AdBase {

    @Override
    protected final boolean isSupported() {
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

    @Override
    public final boolean show(Activity activity, ViewGroup group, AdContainer container) {
        return false;
    }
}
