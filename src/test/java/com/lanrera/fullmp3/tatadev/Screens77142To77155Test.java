/*
 * Runs every ScreenJobs test once for each of the six labels below, passing each label to the
 * constructor and naming each run after it.
 */
package com.lanrera.fullmp3.tatadev;

import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class Screens77142To77155Test extends ScreenJobs {
	public Screens77142To77155Test(final String screen) {
		super(screen);
	}

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		return Arrays.asList(new Object[][] {{"Audio77142"}, {"Audio77143"}, {"Audio77145"}, {"Audio77147"}, {"Audio77151"}, {"Audio77155"}});
	}
}
