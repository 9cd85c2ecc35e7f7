/*
 * Repeats the whole ScreenJobs set for these five labels, one run each, with the label passed to
 * the constructor and shown as the name.
 */
package com.lanrera.fullmp3.tatadev;

import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class Screens77177To77190Test extends ScreenJobs {
	public Screens77177To77190Test(final String screen) {
		super(screen);
	}

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		return Arrays.asList(new Object[][] {{"Audio77177"}, {"Audio77182"}, {"Audio77185"}, {"Audio77188"}, {"Audio77190"}});
	}
}
