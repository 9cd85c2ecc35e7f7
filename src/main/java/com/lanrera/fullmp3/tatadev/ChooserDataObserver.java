/*
 * Relays each changed or invalidated notice to the matching notify call on view.b, after the base
 * DataSetObserver handling runs.
 */
package com.lanrera.fullmp3.tatadev;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {

	private final ActivityChooserView view;

	ChooserDataObserver(final ActivityChooserView view) {
		this.view = view;
	}

	public final void onChanged() {
		super.onChanged();
		view.b.notifyDataSetChanged();
	}

	public final void onInvalidated() {
		super.onInvalidated();
		view.b.notifyDataSetInvalidated();
	}
}
