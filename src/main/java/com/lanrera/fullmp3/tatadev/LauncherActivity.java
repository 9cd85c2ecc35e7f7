/*
 * Lists every activity the manifest registers, except this one, by its label. Tapping an entry
 * opens that activity through ActivityLauncher, passing its class name relative to the package and
 * its label.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Start screen: lists the screens that the manifest registers and opens the tapped one.
 */
public class LauncherActivity extends SherlockListActivity {
	/**
	 * Filled in the same order as the labels, so one list position indexes both.
	 */
	private final List<ActivityInfo> screens = new ArrayList<ActivityInfo>();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> labels = new ArrayList<String>();
		try {
			ActivityInfo[] activities = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES).activities;
			if (activities != null) {
				for (ActivityInfo info : activities) {
					if (!info.name.equals(getClass().getName())) {
						screens.add(info);
						labels.add(info.loadLabel(getPackageManager()).toString());
					}
				}
			}
		} catch (final PackageManager.NameNotFoundException e) {
		}
		// When the package lookup fails, the adapter gets an empty list.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
	}

	@Override
	protected void onResume() {
		super.onResume();
		LifecycleHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
	}

	@Override
	protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
		ActivityInfo info = screens.get(position);
		// Dropping the package name and its dot turns com.lanrera.fullmp3.tatadev.Audio77070 into
		// Audio77070, so listed activities are expected to sit in this package.
		ActivityLauncher.launchActivity(this, info.name.substring(getPackageName().length() + 1),
				info.loadLabel(getPackageManager()).toString());
	}
}
