/*
 * Opens LauncherActivity, finds the row whose item is the string Audio77061, clicks it, and checks
 * that the started intent targets the Audio77061 class with FLAG_ACTIVITY_CLEAR_TOP set.
 */
package com.lanrera.fullmp3.tatadev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
	@Test
	public void listsTheRegisteredScreensAndStartsTheTappedOne() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// Stays -1 only if no row matches, which the assertion rejects; with duplicate rows the
		// last match wins.
		int position = -1;
		for (int i = 0; i < launcher.getListAdapter().getCount(); i++) {
			if ("Audio77061".equals(launcher.getListAdapter().getItem(i))) {
				position = i;
			}
		}
		assertTrue(position >= 0);
		launcher.getListView().performItemClick(null, position, position);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Audio77061.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
