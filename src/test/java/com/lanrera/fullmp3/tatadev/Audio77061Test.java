/*
 * Runs the shared ScreenJobs checks on the Audio77061 screen, with one parameter row whose name
 * also labels the run.
 */
package com.lanrera.fullmp3.tatadev;

import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class Audio77061Test extends ScreenJobs {
	public Audio77061Test(final String screen) {
		super(screen);
	}

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		return Arrays.asList(new Object[][] {{"Audio77061"}});
	}
}
