package com.lanrera.fullmp3.tatadev;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad slot that never shows. It reports itself unavailable, refuses every attach and view, and
 * gives position 0.
 */
public final class DisabledAdBanner extends AdBase {
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    public final boolean attachTo(Activity activity, ViewGroup contentView, AdContainer container) {
        return false;
    }

    @Override
    protected final boolean handleView(Activity host, View view) {
        return false;
    }

    @Override
    protected final int getPosition() {
        return 0;
    }
}
