/*
 * Forwards data-set change notifications to the ActivityChooserView. The base observer runs first,
 * then the view rebuilds its list through refreshActivities.
 */
package com.lanrera.fullmp3.tatadev;

import android.database.DataSetObserver;

final class ChooserDataObserver2 extends DataSetObserver {
    final ActivityChooserView chooserView;

    ChooserDataObserver2(ActivityChooserView activitychooserview) {
        super();
        chooserView = activitychooserview;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        chooserView.refreshActivities();
    }
}
