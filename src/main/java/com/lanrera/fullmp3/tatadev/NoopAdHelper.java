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
    protected final boolean isAdsEnabled() {
        return false;
    }
    
    @Override
    protected final int getAdPosition() {
        return 0;
    }
    
    @Override
    protected final boolean shouldShowAd(Activity activity, View parentView) {
        return false;
    }
    
    @Override
    public final boolean showAd(Activity activity, ViewGroup parentView, AdContainer adContainer) {
        return false;
    }
}
