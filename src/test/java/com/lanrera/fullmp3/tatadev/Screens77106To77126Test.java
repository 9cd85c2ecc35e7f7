/*
 * Repeats every ScreenJobs test for each of the six labels returned below; the runner passes each
 * one to the constructor and names the run after it.
 */
package com.lanrera.fullmp3.tatadev;

import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class Screens77106To77126Test extends ScreenJobs {
	public Screens77106To77126Test(final String screen) {
		super(screen);
	}

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		return Arrays.asList(new Object[][] {{"Audio77106"}, {"Audio77108"}, {"Audio77109"}, {"Audio77123"}, {"Audio77125"}, {"Audio77126"}});
	}
}
