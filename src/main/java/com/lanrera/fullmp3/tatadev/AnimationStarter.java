package com.lanrera.fullmp3.tatadev;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Holds the view weakly so a queued start does not keep it alive. Skips a collected, null or GONE
 * (8) view.
 */
final class AnimationStarter
    implements Runnable
{

    public AnimationStarter(View view, Animation animation1)
    {
        viewRef = new WeakReference(view);
        animation = animation1;
    }

    public final void run()
    {
        View view = (View)viewRef.get();
        Animation animation1 = animation;
        if (view != null && animation1 != null && view.getVisibility() != 8)
            view.startAnimation(animation1);
    }

    private final Animation animation;
    private final WeakReference viewRef;
}
