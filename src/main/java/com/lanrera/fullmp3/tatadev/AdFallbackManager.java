/*
 * Holds one static slot per ad network type and forwards Activity create, resume and pause events
 * to whichever slots are non-null, in the same fixed order each time. All network, index and slot
 * fields are static, so every instance of the manager shares them. As a ViewCallback it steps
 * through fallback positions. bindView advances a shared counter and searches forward for a
 * network to show, then hands that network this manager as its callback and binds the network's
 * layout in place of the given parent view. release resets the counter to zero, so the next search
 * starts again from the beginning.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.Activity;
import android.view.View;

/**
 * Implements ViewCallback through release and bindView; because every field is static, two
 * instances read and move the same counter and network slots.
 */
public final class AdFallbackManager implements ViewCallback {
    /**
     * Upper bound, inclusive, of the fallback search in bindView, fixed once in the static
     * initializer.
     */
    private static final int maxFallbackIndex;
    // Fallback network instances (fields)
    private static BannerNetwork bannerNetwork;
    private static MediaNetwork mediaNetwork;
    private static NativeNetwork nativeNetwork;
    private static InterstitialNetwork interstitialNetwork;
    private static NoopAdHelper rewardNetwork;
    private static NullAdHelper exitNetwork;
    private static LeadBoltNetwork leadBoltNetwork;
    private static WidgetNetwork widgetNetwork;
    private static DialogNetwork dialogNetwork;
    private static DisabledAdBanner textNetwork;
    private static VideoNetwork videoNetwork;
    private static OfferNetwork offerNetwork;
    private static DisabledFeatureStub feedNetwork;
    private static DisabledFeature splashNetwork;
    /**
     * Last of the fifteen slots; each dispatch method reaches it after all the network slots.
     */
    private static EmptyViewProvider emptyViewProvider;
    
    /**
     * Shared position of the fallback search; bindView increments it before scanning and release
     * puts it back to 0.
     */
    private static int currentFallbackIndex = 0;
    /**
     * Compile-time constant that feeds maxFallbackIndex and gates the LeadBolt branch in bindView.
     */
    private static final boolean debugEnabled = false;
    private static final boolean testMode = false;
    
    // Fallback indices
    private static int bannerNetworkIndex = -1;
    private static int mediaNetworkIndex = -1;
    private static int nativeNetworkIndex = -1;
    private static int interstitialNetworkIndex = -1;
    private static int rewardNetworkIndex = -1;
    private static int exitNetworkIndex = -1;
    /**
     * The only network index initialised to 0; every other network index starts at -1.
     */
    private static int leadBoltNetworkIndex = 0;
    private static int widgetNetworkIndex = -1;
    private static int dialogNetworkIndex = -1;
    private static int textNetworkIndex = -1;
    private static int videoNetworkIndex = -1;
    private static int offerNetworkIndex = -1;
    private static int feedNetworkIndex = -1;
    private static int splashNetworkIndex = -1;
    private static int emptyViewNetworkIndex = -1;
    
    // Slot tracking
    private static int bannerSlotIndex = -1;
    /**
     * Slot indices all start at -1, like most network indices above.
     */
    private static int mediaSlotIndex = -1;
    private static int nativeSlotIndex = -1;
    private static int interstitialSlotIndex = -1;
    private static int rewardSlotIndex = -1;
    private static int exitSlotIndex = -1;
    private static int leadBoltSlotIndex = -1;
    private static int widgetSlotIndex = -1;
    private static int dialogSlotIndex = -1;
    private static int textSlotIndex = -1;
    private static int videoSlotIndex = -1;
    private static int offerSlotIndex = -1;
    private static int feedSlotIndex = -1;
    private static int splashSlotIndex = -1;
    private static int emptyViewSlotIndex = -1;
    
    private static boolean networksReady = false;
    
    static {
    	// With debugEnabled false this is Math.max(0, 9) = 9; with it true, max(1, 9) would still
    	// give 9.
    	maxFallbackIndex = Math.max(debugEnabled ? 1 : 0, 9);
    }
    
    /**
     * Forwards onCreate to each network that has been instantiated, in declaration order; null
     * slots are skipped, so it can be called before any network exists.
     */
    static void dispatchCreate(Activity a) {
    	if (bannerNetwork != null) {
    		bannerNetwork.dispatchCreate(a);
    	}
    	if (mediaNetwork != null) {
    		mediaNetwork.dispatchCreate(a);
    	}
    	if (nativeNetwork != null) {
    		nativeNetwork.dispatchCreate(a);
    	}
    	if (interstitialNetwork != null) {
    		interstitialNetwork.dispatchCreate(a);
    	}
    	if (rewardNetwork != null) {
    		rewardNetwork.dispatchCreate(a);
    	}
    	if (exitNetwork != null) {
    		exitNetwork.dispatchCreate(a);
    	}
    	if (leadBoltNetwork != null) {
    		leadBoltNetwork.dispatchCreate(a);
    	}
    	if (widgetNetwork != null) {
    		widgetNetwork.dispatchCreate(a);
    	}
    	if (dialogNetwork != null) {
    		dialogNetwork.dispatchCreate(a);
    	}
    	if (textNetwork != null) {
    		textNetwork.dispatchCreate(a);
    	}
    	if (videoNetwork != null) {
    		videoNetwork.dispatchCreate(a);
    	}
    	if (offerNetwork != null) {
    		offerNetwork.dispatchCreate(a);
    	}
    	if (feedNetwork != null) {
    		feedNetwork.dispatchCreate(a);
    	}
    	if (splashNetwork != null) {
    		splashNetwork.dispatchCreate(a);
    	}
    	if (emptyViewProvider != null) {
    		emptyViewProvider.dispatchCreate(a);
    	}
    }
    
    static void releaseNetworks() {
    	if (bannerNetwork != null) {
    		BannerNetwork network = bannerNetwork;
    	}
    	if (mediaNetwork != null) {
    		MediaNetwork network = mediaNetwork;
    	}
    	if (nativeNetwork != null) {
    		NativeNetwork network = nativeNetwork;
    	}
    	if (interstitialNetwork != null) {
    		InterstitialNetwork network = interstitialNetwork;
    	}
    	if (rewardNetwork != null) {
    		NoopAdHelper network = rewardNetwork;
    	}
    	if (exitNetwork != null) {
    		NullAdHelper network = exitNetwork;
    	}
    	if (leadBoltNetwork != null) {
    		LeadBoltNetwork network = leadBoltNetwork;
    	}
    	if (widgetNetwork != null) {
    		WidgetNetwork network = widgetNetwork;
    	}
    	if (dialogNetwork != null) {
    		DialogNetwork network = dialogNetwork;
    	}
    	if (textNetwork != null) {
    		DisabledAdBanner network = textNetwork;
    	}
    	if (videoNetwork != null) {
    		VideoNetwork network = videoNetwork;
    	}
    	if (offerNetwork != null) {
    		OfferNetwork network = offerNetwork;
    	}
    	if (feedNetwork != null) {
    		DisabledFeatureStub network = feedNetwork;
    	}
    	if (splashNetwork != null) {
    		DisabledFeature network = splashNetwork;
    	}
    	if (emptyViewProvider != null) {
    		EmptyViewProvider network = emptyViewProvider;
    	}
    }
    
    static void clearNetworks() {
    	if (bannerNetwork != null) {
    		BannerNetwork network = bannerNetwork;
    	}
    	if (mediaNetwork != null) {
    		MediaNetwork network = mediaNetwork;
    	}
    	if (nativeNetwork != null) {
    		NativeNetwork network = nativeNetwork;
    	}
    	if (interstitialNetwork != null) {
    		InterstitialNetwork network = interstitialNetwork;
    	}
    	if (rewardNetwork != null) {
    		NoopAdHelper network = rewardNetwork;
    	}
    	if (exitNetwork != null) {
    		NullAdHelper network = exitNetwork;
    	}
    	if (leadBoltNetwork != null) {
    		LeadBoltNetwork network = leadBoltNetwork;
    	}
    	if (widgetNetwork != null) {
    		WidgetNetwork network = widgetNetwork;
    	}
    	if (dialogNetwork != null) {
    		DialogNetwork network = dialogNetwork;
    	}
    	if (textNetwork != null) {
    		DisabledAdBanner network = textNetwork;
    	}
    	if (videoNetwork != null) {
    		VideoNetwork network = videoNetwork;
    	}
    	if (offerNetwork != null) {
    		OfferNetwork network = offerNetwork;
    	}
    	if (feedNetwork != null) {
    		DisabledFeatureStub network = feedNetwork;
    	}
    	if (splashNetwork != null) {
    		DisabledFeature network = splashNetwork;
    	}
    	if (emptyViewProvider != null) {
    		EmptyViewProvider network = emptyViewProvider;
    	}
    }
    
    /**
     * Same fixed order and null skipping as dispatchCreate, for the resume event.
     */
    static void dispatchResume(Activity a) {
    	if (bannerNetwork != null) {
    		bannerNetwork.dispatchResume(a);
    	}
    	if (mediaNetwork != null) {
    		mediaNetwork.dispatchResume(a);
    	}
    	if (nativeNetwork != null) {
    		nativeNetwork.dispatchResume(a);
    	}
    	if (interstitialNetwork != null) {
    		interstitialNetwork.dispatchResume(a);
    	}
    	if (rewardNetwork != null) {
    		rewardNetwork.dispatchResume(a);
    	}
    	if (exitNetwork != null) {
    		exitNetwork.dispatchResume(a);
    	}
    	if (leadBoltNetwork != null) {
    		leadBoltNetwork.dispatchResume(a);
    	}
    	if (widgetNetwork != null) {
    		widgetNetwork.dispatchResume(a);
    	}
    	if (dialogNetwork != null) {
    		dialogNetwork.dispatchResume(a);
    	}
    	if (textNetwork != null) {
    		textNetwork.dispatchResume(a);
    	}
    	if (videoNetwork != null) {
    		videoNetwork.dispatchResume(a);
    	}
    	if (offerNetwork != null) {
    		offerNetwork.dispatchResume(a);
    	}
    	if (feedNetwork != null) {
    		feedNetwork.dispatchResume(a);
    	}
    	if (splashNetwork != null) {
    		splashNetwork.dispatchResume(a);
    	}
    	if (emptyViewProvider != null) {
    		emptyViewProvider.dispatchResume(a);
    	}
    }
    
    /**
     * Same fixed order and null skipping as dispatchCreate, for the pause event.
     */
    static void dispatchPause(Activity a) {
    	if (bannerNetwork != null) {
    		bannerNetwork.dispatchPause(a);
    	}
    	if (mediaNetwork != null) {
    		mediaNetwork.dispatchPause(a);
    	}
    	if (nativeNetwork != null) {
    		nativeNetwork.dispatchPause(a);
    	}
    	if (interstitialNetwork != null) {
    		interstitialNetwork.dispatchPause(a);
    	}
    	if (rewardNetwork != null) {
    		rewardNetwork.dispatchPause(a);
    	}
    	if (exitNetwork != null) {
    		exitNetwork.dispatchPause(a);
    	}
    	if (leadBoltNetwork != null) {
    		leadBoltNetwork.dispatchPause(a);
    	}
    	if (widgetNetwork != null) {
    		widgetNetwork.dispatchPause(a);
    	}
    	if (dialogNetwork != null) {
    		dialogNetwork.dispatchPause(a);
    	}
    	if (textNetwork != null) {
    		textNetwork.dispatchPause(a);
    	}
    	if (videoNetwork != null) {
    		videoNetwork.dispatchPause(a);
    	}
    	if (offerNetwork != null) {
    		offerNetwork.dispatchPause(a);
    	}
    	if (feedNetwork != null) {
    		feedNetwork.dispatchPause(a);
    	}
    	if (splashNetwork != null) {
    		splashNetwork.dispatchPause(a);
    	}
    	if (emptyViewProvider != null) {
    		emptyViewProvider.dispatchPause(a);
    	}
    }
    
    static void dispatchStop() {
    }
    
    @Override
    public final void release() {
        StringBuilder sb = new StringBuilder();
        sb.append("resetting mCurrentFallbackIndex from ");
        sb.append(currentFallbackIndex);
        sb.append(" to ");
        sb.append(0);
        // Reset the shared position to 0 so the next bindView call scans from index 1 again.
        currentFallbackIndex = 0;
    }
    
    @Override
    public final void bindView(Activity activity, View parentView) {
        // A null parent returns before the counter moves, so such a call does not use up a
        // fallback position.
        if (parentView == null) {
            return;
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append("getNextFallbackNetwork - mCurrentFallbackIndex is: ");
        sb.append(currentFallbackIndex);
        
        sb = new StringBuilder();
        sb.append("getNextFallbackNetwork starting from: ");
        sb.append(currentFallbackIndex + 1);
        
        AdBase nextNetwork = null;
        // The counter advances before the scan, so the position it stood on is never revisited.
        // Example: counter 0 gives startIndex 1, the scan covers 1 through 9, and the counter
        // stays at 1 unless a match sets it.
        int startIndex = currentFallbackIndex + 1;
        currentFallbackIndex = startIndex;
        
        // Look for the next network from startIndex up to maxFallbackIndex; only LeadBolt is a candidate
        for (int i = startIndex; i <= maxFallbackIndex; i++) {
            // A match records its exact index in the shared counter, and the LeadBolt network is
            // created on first use and reused afterwards.
            if (debugEnabled && i == -1) {
                currentFallbackIndex = i;
                if (leadBoltNetwork == null) {
                    leadBoltNetwork = new LeadBoltNetwork();
                }
                nextNetwork = leadBoltNetwork;
                
                sb = new StringBuilder();
                sb.append("chose LeadBolt, index: ");
                sb.append(i);
                break;
            }
        }
        
        // Assign callback to the selected network
        if (nextNetwork != null) {
            // Register this manager as the chosen network's callback and mark it enabled before
            // its view is bound.
            nextNetwork.callback = this;
            nextNetwork.enabled = true;
        }
        
        // Bind the view if network found
        if (nextNetwork != null) {
            // The network's layout id and the parent go to ViewUtils.replaceView; only a non-null
            // result is passed, with the activity, to the network's own bindView.
            int layoutId = nextNetwork.getLayoutId();
            View adView = ViewUtils.replaceView(parentView, layoutId);
            if (adView != null) {
                // The network binds into the view returned by replaceView, not into parentView.
                nextNetwork.bindView(activity, adView);
                return;
            }
        }
        
        return;
    }
}
