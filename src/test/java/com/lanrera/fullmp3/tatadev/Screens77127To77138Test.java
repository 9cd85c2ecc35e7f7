/*
 * Runs each ScreenJobs test against the six screen labels listed below, one run per label, with
 * the label given to the constructor and used as the name.
 */
package com.lanrera.fullmp3.tatadev;

import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class Screens77127To77138Test extends ScreenJobs {
	public Screens77127To77138Test(final String screen) {
		super(screen);
	}

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		return Arrays.asList(new Object[][] {{"Audio77127"}, {"Audio77129"}, {"Audio77131"}, {"Audio77132"}, {"Audio77137"}, {"Audio77138"}});
	}
}
