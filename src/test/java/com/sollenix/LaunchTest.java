package com.sollenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.dorrolor.R;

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

		ViewPager pages = (ViewPager) guide.findViewById(R.id.yingpage);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		AppTest.idleUntil(() -> pages.getChildCount() > 0);
		pages.getChildAt(pages.getChildCount() - 1).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		Robolectric.buildActivity(HuanYingYe.class).setup();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
