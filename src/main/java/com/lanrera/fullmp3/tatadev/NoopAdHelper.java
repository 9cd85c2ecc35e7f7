package com.lanrera.fullmp3.tatadev;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * NoopAdHelper - No-op implementation of AdBase.
 * All methods return false/0 and have no side effects.
 */
public final class NoopAdHelper extends AdBase {
    
    /**
     * Reports ads as disabled, so nothing is ever scheduled.
     */
    @Override
    protected final boolean isSupported() {
        return false;
    }
    
    @Override
    protected final int getLayoutId() {
        return 0;
    }
    
    @Override
    protected final boolean bindView(Activity activity, View parentView) {
        return false;
    }
    
    @Override
    public final boolean show(Activity activity, ViewGroup parentView, AdContainer adContainer) {
        return false;
    }
}
