/*
 * A contract for binding a view to an activity and later releasing it.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.Activity;
import android.view.View;

public interface ViewCallback {
    void bindView(Activity activity, View view);

    void release();
}
