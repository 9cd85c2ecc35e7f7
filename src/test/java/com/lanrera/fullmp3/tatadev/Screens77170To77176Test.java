/*
 * Runs every ScreenJobs test once for each of the five screen labels below, passing each label to
 * the constructor and using it as the test name.
 */
package com.lanrera.fullmp3.tatadev;

import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class Screens77170To77176Test extends ScreenJobs {
	public Screens77170To77176Test(final String screen) {
		super(screen);
	}

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		return Arrays.asList(new Object[][] {{"Audio77170"}, {"Audio77171"}, {"Audio77174"}, {"Audio77175"}, {"Audio77176"}});
	}
}
