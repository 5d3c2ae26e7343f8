/*
 * Checks the launch path: a first start of HuanYingYe waits at least two seconds, finishes and
 * leads to the guide. The guide's last page opens MainActivity.
 */
package com.sollenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

	@Test
	public void firstRunShowsTheGuideThenLaterRunsOpenTheMainScreen() throws Exception {
		long start = System.currentTimeMillis();
		HuanYingYe welcome = Robolectric.buildActivity(HuanYingYe.class).setup().get();
		Yingdaoye guide = follow();
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertTrue(welcome.isFinishing());

		tapLastGuidePage(guide);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// A second start in the same test goes straight to MainActivity without the guide.
		Robolectric.buildActivity(HuanYingYe.class).setup();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
