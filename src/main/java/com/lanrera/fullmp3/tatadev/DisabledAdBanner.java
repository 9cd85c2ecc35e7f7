package com.lanrera.fullmp3.tatadev;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad slot that never shows. It reports itself unavailable, refuses every attach and view, and
 * gives layout 0.
 */
public final class DisabledAdBanner extends AdBase {
    @Override
    protected final boolean isSupported() {
        return false;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup contentView, AdContainer container) {
        return false;
    }

    @Override
    protected final boolean bindView(Activity host, View view) {
        return false;
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }
}
