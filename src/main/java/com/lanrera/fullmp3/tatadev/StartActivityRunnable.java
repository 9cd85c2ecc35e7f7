/*
 * Holds a context and an intent and starts that activity only when run() is called, for example
 * after being posted to a handler.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {

    public StartActivityRunnable(Context context, Intent intent)
    {
        this.context = context;
        this.intent = intent;
    }


    public final void run()
    {
        context.startActivity(intent);
    }

    private final Context context;
    private final Intent intent;
}
