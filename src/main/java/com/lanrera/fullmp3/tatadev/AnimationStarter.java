/*
 * Runs an animation on a view as a Runnable. It holds the view only through a WeakReference, so a
 * pending run does not keep the view alive.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter
    implements Runnable
{

    public AnimationStarter(View view, Animation anim)
    {
        viewRef = new WeakReference(view);
        animation = anim;
    }

    public final void run()
    {
        View view = (View)viewRef.get();
        // The start is skipped if the view was collected, if no animation was given, or if the
        // view is GONE (8).
        if (view != null && animation != null && view.getVisibility() != 8)
            view.startAnimation(animation);
    }

    private final Animation animation;
    private final WeakReference viewRef;
}
