/*
 * Handles interstitial ad events for an AdController and, when an ad closes, returns control to
 * playback using state kept in static fields of InterstitialHelperBase. On close it drops the
 * shown ad and, if pendingContext is set and resumeAfterAd is true, resumes audio and asks
 * AudioService to play pendingAudioItem when one is waiting. A failed load clears the ad and
 * retries. Both load outcomes report completion to the controller.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            AdController, InterstitialHelperBase, AudioService

final class AdCloseListener extends AdListener {

    AdCloseListener(AdController controller) {
        adController = controller;
    }

    public final void onAdClosed() {
        // A closed ad can't be shown again, so the reference is dropped before loadNext asks for
        // another.
        adController.interstitialAd = null;
        Context context = InterstitialHelperBase.pendingContext;
        if (context != null && InterstitialHelperBase.resumeAfterAd) {
            InterstitialHelperBase.resumeAudio(context);
            if (InterstitialHelperBase.pendingAudioItem != null) {
                Intent intent = new Intent("com.lanrera.fullmp3.tatadev.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
                intent.putExtra("com.lanrera.fullmp3.tatadev.extra.AUDIO_ITEM", InterstitialHelperBase.pendingAudioItem);
                context.startService(intent);
                // Cleared after one use, so a later ad close does not start the same item again.
                InterstitialHelperBase.pendingAudioItem = null;
            } else {
                // With no item waiting, playPending is reset instead.
                InterstitialHelperBase.playPending = false;
            }
        }
        // Cleared on every close, whether or not playback was resumed, so the Context is not held
        // past this ad.
        InterstitialHelperBase.pendingContext = null;
        adController.loadNext();
    }

    public final void onAdFailedToLoad(int i) {
        (new StringBuilder("onAdFailedToLoad ")).append(i).toString();
        adController.onLoadFinished();
        adController.interstitialAd = null;
        adController.retryLoad();
    }

    public final void onAdLoaded() {
        adController.onLoadFinished();
    }

    final AdController adController;
}
