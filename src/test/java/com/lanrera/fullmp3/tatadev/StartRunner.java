package com.lanrera.fullmp3.tatadev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the launcher in its host, Robolectric, and prints what it shows. With
 * -Dscreen=LABEL it opens that screen; with -Drow=N (or a row's text) it taps that row.
 * Not part of the test run: mvn -q test -Dtest=StartRunner [-Dscreen=...] [-Drow=...]
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {
	@Test
	public void start() {
		Host.start();
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		print(launcher);
		String screen = System.getProperty("screen");
		if (screen == null || screen.isEmpty()) {
			return;
		}
		int position = find(launcher.getListAdapter(), screen);
		if (position < 0) {
			System.out.println("No screen '" + screen + "'");
			return;
		}
		ListView launcherList = launcher.getListView();
		launcherList.performItemClick(null, position, position);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		Activity opened = Host.open(started);
		print(opened);
		String row = System.getProperty("row");
		if (row != null && !row.isEmpty() && opened instanceof android.app.ListActivity) {
			ListView list = ((android.app.ListActivity)opened).getListView();
			int tapped = row.matches("\\d+") ? Integer.parseInt(row) : find(list.getAdapter(), row);
			System.out.println("Tapping row " + tapped);
			list.performItemClick(null, tapped, tapped);
			Host.idle();
			print(opened);
		}
	}

	private static int find(final ListAdapter adapter, final String text) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (String.valueOf(adapter.getItem(i)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	private static void print(final Activity activity) {
		ShadowLooper.idleMainLooper();
		System.out.println("== " + activity.getTitle());
		System.out.println(Host.describe(activity.getWindow().getDecorView()));
	}
}
