package com.lanrera.fullmp3.tatadev;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part for the start and the tests: opens a screen as the system would and lets its
 * queued work run.
 */
final class Host {
	private Host() {
	}

	@SuppressWarnings("unchecked")
	static Activity open(final Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>)Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
		} catch (final ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** The texts a view shows, one line each, with the rows of a list. */
	static String describe(final View view) {
		StringBuilder text = new StringBuilder();
		describe(view, "", text);
		return text.toString();
	}

	private static void describe(final View view, final String indent, final StringBuilder text) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence shown = ((TextView)view).getText();
			if (shown != null && shown.length() > 0) {
				text.append(indent).append(shown).append('\n');
			}
		} else if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>)view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				text.append(indent).append(i).append(":\n");
				describe(adapter.getView(i, null, (ViewGroup)view), indent + "  ", text);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), indent, text);
			}
		}
	}
}
