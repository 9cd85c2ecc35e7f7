/*
 * On each global layout pass while c() holds, keeps the object returned by f() in step with the
 * chooser view: it is dismissed when the view is not shown, otherwise shown, and then
 * subUiVisibilityChanged(true) is called on field a when a is non-null.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView chooserView;

    ChooserLayoutListener(ActivityChooserView activityChooserView) {
        this.chooserView = activityChooserView;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public void onGlobalLayout() {
        if (this.chooserView.c()) {
            if (!this.chooserView.isShown()) {
                this.chooserView.f().dismiss();
                return;
            }
            this.chooserView.f().show();
            if (this.chooserView.a != null) {
                this.chooserView.a.subUiVisibilityChanged(true);
            }
        }
    }
}
