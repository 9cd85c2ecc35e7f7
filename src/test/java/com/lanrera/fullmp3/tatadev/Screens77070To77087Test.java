/*
 * Runs every ScreenJobs test once for each of the six screen labels below, passing each label to
 * the constructor and using it as the test name.
 */
package com.lanrera.fullmp3.tatadev;

import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class Screens77070To77087Test extends ScreenJobs {
	public Screens77070To77087Test(final String screen) {
		super(screen);
	}

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		return Arrays.asList(new Object[][] {{"Audio77070"}, {"Audio77071"}, {"Audio77083"}, {"Audio77084"}, {"Audio77086"}, {"Audio77087"}});
	}
}
