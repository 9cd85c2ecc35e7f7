package com.lanrera.fullmp3.tatadev;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar setup shared by the screens: the theme (the activity's theme from the manifest, a
 * Theme.Sherlock), title and home-as-up, and the menu items every screen has (home, about).
 */
final class ThemeHelper {
	/**
	 * The about dialog's id in each screen's onCreateDialog.
	 */
	private static final int DIALOG_ABOUT = 0;

	private ThemeHelper() {
	}

	/**
	 * The theme resource the manifest gives the activity, or the application's theme when the
	 * activity names none.
	 */
	static int getThemeId(final Activity activity) {
		try {
			return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
		} catch (PackageManager.NameNotFoundException e) {
			return activity.getApplicationInfo().theme;
		}
	}

	/**
	 * @param hideTitle true hides the title text, leaving the icon alone.
	 * @param homeAsUp true shows the home icon as "up"; onOptionsItemSelected handles its taps.
	 */
	static void setupActionBar(final ActionBar actionBar, final boolean hideTitle, final boolean homeAsUp) {
		actionBar.setDisplayShowTitleEnabled(!hideTitle);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/**
	 * Shows the screen's title in the action bar and gives the bar the theme's background.
	 */
	static void applyTheme(final Activity activity, final ActionBar actionBar, final int themeId) {
		actionBar.setTitle(getActivityTitle(activity, themeId));
		setActionBarTheme(actionBar, themeId);
	}

	/**
	 * Sets the action bar background that the theme's actionBarStyle names, so the bar matches
	 * the theme again when a screen comes back to the front.
	 */
	static void setActionBarTheme(final ActionBar actionBar, final int themeId) {
		Resources.Theme theme = actionBar.getThemedContext().getResources().newTheme();
		theme.applyStyle(themeId, true);
		TypedArray themeAttrs = theme.obtainStyledAttributes(new int[] { android.R.attr.actionBarStyle });
		int barStyle = themeAttrs.getResourceId(0, 0);
		themeAttrs.recycle();
		TypedArray barAttrs = theme.obtainStyledAttributes(barStyle, new int[] { android.R.attr.background });
		Drawable background = barAttrs.getDrawable(0);
		barAttrs.recycle();
		if (background != null) {
			actionBar.setBackgroundDrawable(background);
		}
	}

	/**
	 * The screen's title: its label from the manifest, or the application's label when it has
	 * none. The share texts use it when no track is playing.
	 */
	static String getActivityTitle(final Activity activity, final int themeId) {
		return activity.getTitle().toString();
	}

	/**
	 * Handles home (up: back to the parent screen if the manifest names one, else this screen
	 * closes) and about (shows dialog 0). Returns false for any other item.
	 */
	static boolean onOptionsItemSelected(final Activity activity, final MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			String parent = getParentActivityName(activity);
			if (parent != null) {
				Intent up = new Intent();
				up.setClassName(activity, parent);
				up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(up);
			}
			activity.finish();
			return true;
		}
		if (itemId == R.id.about) {
			activity.showDialog(DIALOG_ABOUT);
			return true;
		}
		return false;
	}

	/**
	 * The parent screen's class name from the manifest (android:parentActivityName, or the
	 * support library's PARENT_ACTIVITY meta-data), or null when the activity has none.
	 */
	static String getParentActivityName(final Activity activity) {
		ActivityInfo info;
		try {
			info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		if (info.parentActivityName != null) {
			return info.parentActivityName;
		}
		if (info.metaData == null) {
			return null;
		}
		String parent = info.metaData.getString("android.support.PARENT_ACTIVITY");
		// A name starting with "." is relative to the package.
		if (parent != null && parent.startsWith(".")) {
			parent = activity.getPackageName() + parent;
		}
		return parent;
	}
}
