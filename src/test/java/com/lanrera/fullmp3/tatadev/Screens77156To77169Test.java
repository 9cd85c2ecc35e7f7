/*
 * Runs the ScreenJobs tests for each of these six screen labels, each label going to the
 * constructor and appearing as the test name.
 */
package com.lanrera.fullmp3.tatadev;

import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class Screens77156To77169Test extends ScreenJobs {
	public Screens77156To77169Test(final String screen) {
		super(screen);
	}

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		return Arrays.asList(new Object[][] {{"Audio77156"}, {"Audio77157"}, {"Audio77158"}, {"Audio77165"}, {"Audio77166"}, {"Audio77169"}});
	}
}
