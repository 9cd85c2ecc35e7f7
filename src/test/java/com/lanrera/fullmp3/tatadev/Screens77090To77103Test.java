/*
 * Runs the whole ScreenJobs set for each of these six screen labels, each label being passed to
 * the constructor and shown as the test name.
 */
package com.lanrera.fullmp3.tatadev;

import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class Screens77090To77103Test extends ScreenJobs {
	public Screens77090To77103Test(final String screen) {
		super(screen);
	}

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		return Arrays.asList(new Object[][] {{"Audio77090"}, {"Audio77092"}, {"Audio77096"}, {"Audio77099"}, {"Audio77100"}, {"Audio77103"}});
	}
}
